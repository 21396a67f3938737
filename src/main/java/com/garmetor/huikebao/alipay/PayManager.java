/*
 * Starts an Alipay payment and maps its result status to exactly one of three listener callbacks.
 */
package com.garmetor.huikebao.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Alipay payment: payV2 blocks until the payer is done, so it runs on its own thread and the
 * listener is called on that thread. resultStatus 9000 is paid, 6001 is cancelled by the payer,
 * anything else failed.
 */
public class PayManager {

	public static void play(final Activity activity, final String orderInfo, final PayResultLinstener listener) {
		// Each call starts a new thread, and the listener callbacks run on it, so any UI work must
		// be posted back to the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
				// A missing status comes back as null and falls through to the failure branch.
				String resultStatus = result.get("resultStatus");
				if ("9000".equals(resultStatus)) {
					listener.onPaySuccess("支付成功");
				} else if ("6001".equals(resultStatus)) {
					listener.onPayCancel();
				} else {
					listener.onPayFailed("支付失败");
				}
			}
		}).start();
	}

	/**
	 * Exactly one of these methods is called for each play call, unless payV2 throws.
	 */
	public interface PayResultLinstener {
		void onPaySuccess(String msg);

		void onPayFailed(String msg);

		void onPayCancel();
	}
}
