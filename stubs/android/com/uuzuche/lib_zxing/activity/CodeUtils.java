// Working replacement of lib_zxing's CodeUtils: the CaptureFragment's layout argument, the torch
// switch (the torch belongs to the camera, a device outside the app, so the switch reaches
// nothing) and the decode callback. Written from the callers, only called members.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

public class CodeUtils {
	public static final String LAYOUT_ID = "layout_id";

	public static void setFragmentArgs(CaptureFragment captureFragment, int layoutId) {
		Bundle bundle = new Bundle();
		bundle.putInt(LAYOUT_ID, layoutId);
		captureFragment.setArguments(bundle);
	}

	public static void isLightEnable(boolean isEnable) {
	}

	public interface AnalyzeCallback {
		void onAnalyzeSuccess(Bitmap mBitmap, String result);

		void onAnalyzeFailed();
	}
}
