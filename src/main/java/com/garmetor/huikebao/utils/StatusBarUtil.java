/*
 * Adjusts the status bar through window flags and decor system UI flags, choosing the method by
 * API level. Before Android M the icon colour calls change nothing.
 */
package com.garmetor.huikebao.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar look: a see-through bar, with dark icons (light mode) or white icons.
 */
public class StatusBarUtil {

	/**
	 * Makes the status bar see-through so the page shows beneath it.
	 */
	public static void transparencyBar(Activity activity) {
		Window window = activity.getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From Lollipop on, the translucent flag is cleared and the window draws the bar in a
			// transparent colour, while the two LAYOUT flags let the content extend beneath it.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			View decor = window.getDecorView();
			decor.setSystemUiVisibility(decor.getSystemUiVisibility()
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// KitKat has no setStatusBarColor, so only the translucent flag is used there. Below
			// KitKat nothing changes.
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/**
	 * Dark status bar icons, for light pages.
	 */
	public static void StatusBarLightMode(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decor = activity.getWindow().getDecorView();
			// OR-ing into the current flags keeps the layout flags set by transparencyBar.
			decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	/**
	 * White status bar icons, for dark pages.
	 */
	public static void StatusBarWhiteMode(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decor = activity.getWindow().getDecorView();
			// Clearing only the light bit leaves every other flag as it was.
			decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}
}
