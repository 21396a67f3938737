/*
 * Key names for values in the per-user store; getSPData returns that same store, so these keys sit
 * beside SPUtil's own entries.
 */
package com.garmetor.huikebao.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values of the home page cards and the mall, kept in the user's store.
 */
public class BaseData {
	public static final String money = "money";
	public static final String coupon = "coupon";
	public static final String integral = "integral";
	public static final String onlineMallFreight = "onlineMallFreight";

	public static SharedPreferences getSPData(Context context) {
		return SPUtil.getSPUser(context);
	}
}
