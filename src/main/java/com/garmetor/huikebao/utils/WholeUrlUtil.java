/*
 * Each constant is both the key in the 1011 reply and the key in the private "whole_url"
 * preferences file, since its value is its own name. getSpEditor returns those preferences
 * themselves, so readers call getString with a constant and writers need edit() first.
 */
package com.garmetor.huikebao.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The page addresses of the 1011 reply, stored under their reply keys.
 */
public class WholeUrlUtil {
	public static final String register_agreement_url = "register_agreement_url";
	public static final String stored_value_agreement_url = "stored_value_agreement_url";
	public static final String goodsOrderRecord = "goodsOrderRecord";
	public static final String winningRecord = "winningRecord";
	public static final String couponDetails = "couponDetails";
	public static final String cardDetails = "cardDetails";
	public static final String store_details_url = "store_details_url";
	public static final String brand_story_url = "brand_story_url";
	public static final String rolling_diagram_details_url = "rolling_diagram_details_url";
	public static final String exchange_record_url = "exchange_record_url";
	public static final String exchange_rules_url = "exchange_rules_url";
	public static final String exchange_commodity_details_url = "exchange_commodity_details_url";
	public static final String noticeDetails = "noticeDetails";
	public static final String moneyDetail = "moneyDetail";
	public static final String orderDetails = "orderDetails";

	public static SharedPreferences getSpEditor(Context context) {
		// MODE_PRIVATE keeps the file to this app; every call opens the same named store, so
		// values written on one screen are seen on all of them.
		return context.getSharedPreferences("whole_url", Context.MODE_PRIVATE);
	}
}
