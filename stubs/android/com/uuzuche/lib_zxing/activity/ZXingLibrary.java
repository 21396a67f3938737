// Working replacement of lib_zxing's ZXingLibrary: the screen metrics it records serve the camera
// preview, which is a device outside the app here, so there is nothing to set up. Written from the
// callers, only called members.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {
	public static void initDisplayOpinion(Context context) {
	}
}
