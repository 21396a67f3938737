// Working replacement of lib_zxing's CaptureFragment: shows the layout given through
// CodeUtils.setFragmentArgs and decodes, with zxing core, the camera frames handed to
// decodeFrame (the camera is a device outside the app: its preview, or a test, hands the
// frames). As with the camera, a frame without a code is passed over, and after one decoded code
// the fragment decodes again only once it is resumed anew. Written from the callers, only called
// members.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class CaptureFragment extends Fragment {
	private CodeUtils.AnalyzeCallback analyzeCallback;
	private boolean scanning;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getArguments().getInt(CodeUtils.LAYOUT_ID), container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		scanning = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		scanning = false;
	}

	public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
		this.analyzeCallback = analyzeCallback;
	}

	/** One camera preview frame. */
	public void decodeFrame(Bitmap frame) {
		if (!scanning) {
			return;
		}
		int width = frame.getWidth();
		int height = frame.getHeight();
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		Result result;
		try {
			result = new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
		} catch (NotFoundException e) {
			return;
		}
		scanning = false;
		if (TextUtils.isEmpty(result.getText())) {
			analyzeCallback.onAnalyzeFailed();
		} else {
			analyzeCallback.onAnalyzeSuccess(frame, result.getText());
		}
	}
}
