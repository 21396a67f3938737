// Working replacement of PermissionsHelper over ActivityCompat / ContextCompat: checks the given
// permissions, asks for the missing ones, and reports the answer to its listener. Written from
// the callers, only called members.
package didikee.com.permissionshelper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsHelper {
	private static final int REQUEST_CODE = 42;
	private Activity mActivity;
	private String[] mPermissions;
	private onAllNeedPermissionsGrantedListener mListener;

	public PermissionsHelper(Activity activity, String[] permissions) {
		mActivity = activity;
		mPermissions = permissions;
	}

	public boolean checkAllPermissions(String[] permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public void startRequestNeedPermissions() {
		List<String> need = new ArrayList<>();
		for (String permission : mPermissions) {
			if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
				need.add(permission);
			}
		}
		ActivityCompat.requestPermissions(mActivity, need.toArray(new String[0]), REQUEST_CODE);
	}

	public void setonAllNeedPermissionsGrantedListener(onAllNeedPermissionsGrantedListener listener) {
		mListener = listener;
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CODE) {
			return;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				mListener.onPermissionsDenied();
				return;
			}
		}
		mListener.onAllNeedPermissionsGranted();
	}

	/** Lets go of the activity; the listener stays for results the activity still forwards. */
	public void onDestroy() {
		mActivity = null;
	}

	public interface onAllNeedPermissionsGrantedListener {
		void onAllNeedPermissionsGranted();

		void onPermissionsDenied();
	}
}
