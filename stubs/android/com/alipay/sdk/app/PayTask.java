// Billing stand-in for Alipay's PayTask: no payment can be made here, so every payment answers
// unpaid, as when the person cancels (resultStatus 6001). Only a test's own call to
// setResultStatus makes it answer otherwise (9000 = paid). Written from the callers, only called
// members.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	private static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/** Called by tests only. */
	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		Map<String, String> result = new HashMap<>();
		result.put("resultStatus", resultStatus);
		return result;
	}
}
