// Plain stand-in for the JPush push service: it cannot be reached here, so nothing registers and
// there is no registration id (an empty string, as before registration). Written from the
// callers, only called members.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static String getRegistrationID(Context context) {
		return "";
	}
}
