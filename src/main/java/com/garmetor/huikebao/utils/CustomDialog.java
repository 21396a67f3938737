/*
 * Builds a light-themed progress dialog with a fixed loading message, and
 * setCanceledOnTouchOutside(false) keeps taps outside it from closing it.
 */
package com.garmetor.huikebao.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The loading dialog of the fragments and helpers, set up like BaseActivity's mProgressDialog.
 */
public class CustomDialog extends ProgressDialog {

	public CustomDialog(Context context) {
		super(context, ProgressDialog.THEME_HOLO_LIGHT);
		setMessage("玩命加载中...");
		setCanceledOnTouchOutside(false);
	}
}
