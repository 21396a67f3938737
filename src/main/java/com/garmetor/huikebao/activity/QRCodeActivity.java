/*
 * Scans a QR code with a ZXing CaptureFragment placed in fl_my_container and opens
 * QROrderInfoActivity with the decoded text as its "url" extra. onCreate sets up the title, the
 * flashlight toggle and the scan callback, then checks the camera permission. If the permission is
 * missing, it shows a QRPayDialog whose confirm button opens the app's settings page. The
 * flashlight state is kept in isOpenLight and in the icon, and onPause turns the light off and
 * resets both so they stay in step.
 */
package com.garmetor.huikebao.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.utils.QRPayDialog;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.uuzuche.lib_zxing.activity.CodeUtils.AnalyzeCallback;

/**
 * 扫码获取二维码信息
 */

public class QRCodeActivity extends BaseActivity {
	/**
	 * Tracks whether the flashlight was last switched on; it must match the icon in lightImgView,
	 * so every change to the light updates both.
	 */
	private boolean isOpenLight = false;
	private ImageView lightImgView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		// A non-null bundle means the system is recreating the activity; 100 ms later the app's
		// launch intent is started with FLAG_ACTIVITY_CLEAR_TOP instead of resuming the scan here.
		if (savedInstanceState != null) {
			// 重启应用
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent intent = getPackageManager()
							.getLaunchIntentForPackage(
									getApplication().getPackageName());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}, 100);
		}
		setTitle();
		findId();
		// ZXing回调
		AnalyzeCallback analyzeCallback = getCallBack();
		CaptureFragment captureFragment = new CaptureFragment();
		// Makes the fragment inflate R.layout.my_camera as its camera view.
		CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera);
		captureFragment.setAnalyzeCallback(analyzeCallback);

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_my_container, captureFragment).commit();

		// 检测是否有 相机权限
		if (!selfPermissionGranted(android.Manifest.permission.CAMERA)) {
			QRPayDialog.showDialog1(QRCodeActivity.this, "温馨提示",
					"你的相机访问权限未开启，请去设置中开启", "去开启", null, false);
			QRPayDialog.setOnClickListener(new QRPayDialog.QRPayClickListener() {
				@Override
				public void onClickListener(boolean isOk) {
					if (isOk) {
						Intent settingsIntent = new Intent();
						settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// GINGERBREAD and later open the system app-details screen for this
						// package; the other branch covers FROYO and earlier through the older
						// settings class and its package-name extra.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
							settingsIntent
									.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
							settingsIntent.setData(Uri.fromParts("package",
									getPackageName(), null));
						} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
							settingsIntent.setAction(Intent.ACTION_VIEW);
							settingsIntent
									.setClassName(
											"com.android.settings",
											"com.android.settings.InstalledAppDetails");
							settingsIntent
									.putExtra(
											"com.android.settings.ApplicationPkgName",
											getPackageName());
						}
						startActivity(settingsIntent);
					}
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The light is switched off while paused, so the icon and isOpenLight are reset to off to
		// match it when the activity comes back.
		lightImgView.setImageResource(R.drawable.qr_light_close);
		CodeUtils.isLightEnable(false);
		isOpenLight = false;
	}

	public AnalyzeCallback getCallBack() {
		AnalyzeCallback analyzeCallback = new AnalyzeCallback() {
			@Override
			public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
				Intent resultIntent = new Intent(QRCodeActivity.this,
						QROrderInfoActivity.class);
				resultIntent.putExtra("url", result);
				startActivity(resultIntent);
			}

			@Override
			public void onAnalyzeFailed() {
				// A failed decode only shows a toast, and scanning stays on this screen.
				showToast("解析失败");
			}
		};
		return analyzeCallback;
	}

	@Override
	protected void findId() {
		lightImgView = (ImageView) findViewById(R.id.light_img);
		lightImgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 开关闪光灯
				if (isOpenLight == true) {
					lightImgView.setImageResource(R.drawable.qr_light_close);
					CodeUtils.isLightEnable(false);
				} else {
					lightImgView.setImageResource(R.drawable.qr_light_open);
					CodeUtils.isLightEnable(true);
				}
				isOpenLight = !isOpenLight;
			}
		});
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void setTitle() {
		RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_left.setVisibility(View.VISIBLE);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText("扫码买单");
	}

	@Override
	public void handleMsg(Message msg) {

	}

	@Override
	public void onBack(View view) {
		this.finish();
	}

	/**
	 * 检查是否已获得该权限。
	 */
	public boolean selfPermissionGranted(String permission) {
		// For Android < Android M, self permissions are always granted.
		boolean result = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int targetSdkVersion = getApplicationInfo().targetSdkVersion;
			// The app's targetSdkVersion decides which checker runs, not the device version;
			// PermissionChecker also takes the app-op state into account for apps targeting below
			// M.
			if (targetSdkVersion >= Build.VERSION_CODES.M) {
				// targetSdkVersion >= Android M, we can
				// use Context#checkSelfPermission
				result = ContextCompat.checkSelfPermission(this, permission)
						== PackageManager.PERMISSION_GRANTED;
			} else {
				// targetSdkVersion < Android M, we have to use
				// PermissionChecker
				result = PermissionChecker.checkSelfPermission(this, permission)
						== PermissionChecker.PERMISSION_GRANTED;
			}
		}

		return result;
	}
}
