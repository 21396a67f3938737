// Plain stand-in for the Baidu map SDK's initializer: the map renderer here needs no setup.
// Written from the callers, only called members.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
