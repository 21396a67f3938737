// Plain stand-in for the ShareSDK sharing services: hands out a platform for each name. Written
// from the callers, only called members.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return new Platform();
	}
}
