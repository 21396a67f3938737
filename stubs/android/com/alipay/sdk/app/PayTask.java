// Billing stand-in for Alipay's PayTask: no payment can be made here, so every payment answers
// unpaid, as when the person cancels (resultStatus 6001). Written from the callers, only called
// members.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		Map<String, String> result = new HashMap<>();
		result.put("resultStatus", "6001");
		return result;
	}
}
