package com.garmetor.huikebao.utils;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Follows whether the soft keyboard covers the current activity's window.
 */
public class KeyboardVisibilityObserver {
	private static KeyboardVisibilityObserver instance;
	/** true while the keyboard takes more than a quarter of the window's height. */
	public boolean isKeyboardVisible;

	public static KeyboardVisibilityObserver getInstance() {
		if (instance == null) {
			instance = new KeyboardVisibilityObserver();
		}
		return instance;
	}

	public void init(Application application) {
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				final View root = activity.getWindow().getDecorView();
				root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect visible = new Rect();
						root.getWindowVisibleDisplayFrame(visible);
						int height = root.getHeight();
						isKeyboardVisible = height - visible.bottom > height / 4;
					}
				});
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}
}
