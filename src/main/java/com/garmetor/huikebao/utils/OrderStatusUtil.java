/*
 * Maps an order to one display code and then to its label. The TEXTS table and the codes returned
 * must stay in step.
 */
package com.garmetor.huikebao.utils;

import android.text.TextUtils;

import com.garmetor.huikebao.model.OrderInfoBean;

/**
 * An order's state from its status (1 unconfirmed, 2 confirmed, 3 cancelled, 4 done; none counts
 * as 1), whether it is paid (a payment code is set once paid) and its pay deadline.
 */
public class OrderStatusUtil {
	/**
	 * Indexed by orderStatusCode. Slot 0 is unused because codes start at 1.
	 */
	private static final String[] TEXTS = {"", "待支付", "待商家确认", "商家已确认", "已取消", "已完成", "已失效"};

	/**
	 * 1 unpaid within its deadline, 2 paid and waiting for the shop (can be cancelled), 3 confirmed,
	 * 4 cancelled, 5 done, 6 expired.
	 */
	public static int orderStatusCode(OrderInfoBean order) {
		// A missing status is read as "1", so such an order still goes through the payment-code
		// and deadline checks.
		String status = order.getStatus() == null ? "1" : order.getStatus();
		switch (status) {
			case "1":
				if (!TextUtils.isEmpty(order.getPaymentCode())) {
					return 2;
				}
				// An unpaid order stays payable only while the interval from now is positive. Zero
				// or less gives 6, shown as 已失效.
				return TimeUtils.getIntervalTimeForNow(order.getRemaining_time()) > 0 ? 1 : 6;
			case "2":
				return 3;
			case "3":
				return 4;
			case "4":
				return 5;
			default:
				// Any other status, such as "5", also shows as 已失效.
				return 6;
		}
	}

	public static String payTextWithOrder(OrderInfoBean order) {
		return TEXTS[orderStatusCode(order)];
	}
}
