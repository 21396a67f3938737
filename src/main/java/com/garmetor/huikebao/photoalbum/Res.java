/*
 * Keeps the application context rather than the one passed in, so the static field never holds on
 * to an activity.
 */
package com.garmetor.huikebao.photoalbum;

import android.content.Context;

/**
 * Keeps the application for the photo album helpers; FileUtils writes into its cache folder.
 */
public class Res {
	static Context context;

	public static void init(Context context) {
		Res.context = context.getApplicationContext();
	}
}
