/*
 * Runs a one-off update check: check() sends the 1005 request, its listener compares the server's
 * version_code with the installed versionCode, and showUpdate builds the popup only when the
 * server's is higher. The popup dims the given window while it shows and restores full alpha on
 * any dismissal, whether through either button or back. The activity serves as context, as the
 * source of the package info and as launcher of the browser.
 */
package com.garmetor.huikebao.version;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.utils.HttpRequestUtils;
import com.garmetor.huikebao.utils.ScreenUtils;
import com.garmetor.huikebao.utils.SignInUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for the latest Android version (action 1005). When its version_code is above
 * the app's versionCode, a popup over anchor (dimming window) shows version_name and content and
 * offers download_url in the browser; otherwise nothing shows.
 */
public class CheckUpdate {
	private Activity activity;
	private View anchor;
	private Window window;

	/**
	 * isAuto: the check runs by itself when the app starts (the only use), so nothing tells that
	 * the app is up to date.
	 */
	public CheckUpdate(Activity activity, View anchor, Window window, boolean isAuto) {
		this.activity = activity;
		this.anchor = anchor;
		this.window = window;
	}

	public void check() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "1005");
		map.put("company_id", "1");
		map.put("type", "android");
		// The reply arrives through the listener; a failed request reaches onError, which shows
		// nothing.
		HttpRequestUtils.httpRequestData(1005, map, activity, new HttpRequestUtils.HttpResponseListener() {
			@Override
			public void onResponse(Message msg) {
				// Any failure here, such as malformed JSON, a missing key or the package lookup,
				// is swallowed, so the user sees no popup.
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					if (jsonObject.getInt("success") == 1) {
						JSONObject data = jsonObject.getJSONObject("data");
						int versionCode = activity.getPackageManager()
								.getPackageInfo(activity.getPackageName(), 0).versionCode;
						// e.g. server 12 against installed 11 shows the popup; 11 or 12 against
						// installed 12 shows nothing.
						if (data.getInt("version_code") > versionCode) {
							showUpdate(data.getString("version_name"), data.getString("content"),
									data.getString("download_url"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String errorMsg) {
			}
		});
	}

	private void showUpdate(String versionName, String content, final String downloadUrl) {
		View view = LayoutInflater.from(activity).inflate(R.layout.check_update_pop, null);
		// The popup is the screen width less 80 dp wide, leaving a margin at the sides once it is
		// centered.
		int mwidth = activity.getResources().getDisplayMetrics().widthPixels - ScreenUtils.dp2px(activity, 80);
		// The last argument makes the popup focusable, so it receives key events such as back.
		final PopupWindow popupWindow = new PopupWindow(view, mwidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		TextView tv_title = (TextView) view.findViewById(R.id.tv_update_title);
		tv_title.setText("发现新版本 " + versionName);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_update_content);
		tv_content.setText(content);
		Button btn_now = (Button) view.findViewById(R.id.btn_update_now);
		btn_now.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed first, so the dismiss listener restores the window alpha before the
				// browser opens.
				popupWindow.dismiss();
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
			}
		});
		Button btn_later = (Button) view.findViewById(R.id.btn_update_later);
		btn_later.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		popupWindow.setOutsideTouchable(false);
		popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
		// Dimming follows showing; the listener below is the only place that undims.
		SignInUtil.configWindowAlpha(window, 0.5f);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				SignInUtil.configWindowAlpha(window, 1f);
			}
		});
	}
}
