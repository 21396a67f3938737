/*
 * Checks mobile numbers by pattern and opens the dialer with a number.
 */
package com.garmetor.huikebao.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PhoneUtil {

	/**
	 * A mainland mobile number: 11 digits starting with 13-19.
	 */
	public static boolean isMobileNO(String mobile) {
		// matches tests the whole string, so "13812345678" passes while "12812345678" or a
		// twelve-digit number fails.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * Opens the dialer with the number.
	 */
	public static void callPhone(Context context, String phone) {
		// ACTION_DIAL only fills in the number, and the user still places the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}
}
