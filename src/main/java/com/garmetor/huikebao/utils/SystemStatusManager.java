/*
 * Adds a hidden, full-width view of the status bar's height at the top of the decor view when
 * constructed. The two setters then show or hide it and set its background.
 */
package com.garmetor.huikebao.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A view of the status bar's height at the top of the window, tinted behind a translucent
 * status bar.
 */
public class SystemStatusManager {
	private final View statusBarTintView;

	public SystemStatusManager(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		int height = 0;
		// The height comes from the platform dimension status_bar_height, and if that is not found
		// the view stays 0 px tall.
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			height = activity.getResources().getDimensionPixelSize(resId);
		}
		statusBarTintView = new View(activity);
		// Uses FrameLayout params because the decor view is a FrameLayout, and TOP gravity pins
		// the view to the top edge.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		params.gravity = Gravity.TOP;
		statusBarTintView.setLayoutParams(params);
		// Starts GONE, so nothing shows until setStatusBarTintEnabled(true) is called.
		statusBarTintView.setVisibility(View.GONE);
		// Added last, so it draws above the content already in the decor view.
		decor.addView(statusBarTintView);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintResource(int res) {
		statusBarTintView.setBackgroundResource(res);
	}
}
