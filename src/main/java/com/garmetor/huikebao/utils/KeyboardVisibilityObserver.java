/*
 * Keeps one lazily made instance whose init takes the Application and has an empty body. Calling
 * it has no effect and it can be called any number of times.
 */
package com.garmetor.huikebao.utils;

import android.app.Application;

/**
 * Started by MyApplication to follow the soft keyboard. Nothing in the app reads the keyboard's
 * state, so init watches nothing.
 */
public class KeyboardVisibilityObserver {
	private static KeyboardVisibilityObserver instance;

	public static KeyboardVisibilityObserver getInstance() {
		if (instance == null) {
			instance = new KeyboardVisibilityObserver();
		}
		return instance;
	}

	public void init(Application application) {
	}
}
