/*
 * Names the keys of the user's login record and opens the private preferences file "user" that
 * holds them.
 */
package com.garmetor.huikebao.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's login record. The keys are the field names of the login reply (4004).
 * getSPUser and getSPData are the same store.
 */
public class SPUtil {
	/**
	 * Each constant's value equals its own name, so it is used directly as the preferences key.
	 */
	public static final String id = "id";
	public static final String username = "username";
	public static final String nickname = "nickname";
	public static final String sex = "sex";
	public static final String birthday_type = "birthday_type";
	public static final String birthday = "birthday";
	public static final String token = "token";
	public static final String money = "money";
	public static final String cash_money = "cash_money";
	public static final String gift_money = "gift_money";
	public static final String savings_total = "savings_total";
	public static final String consume_total = "consume_total";
	public static final String regtime = "regtime";
	public static final String user_img = "user_img";
	public static final String isLogin = "isLogin";
	/**
	 * Takes its value from BaseData, so this key changes if BaseData.integral changes.
	 */
	public static final String integral = BaseData.integral;

	private static final String NAME = "user";

	public static SharedPreferences getSPUser(Context context) {
		// MODE_PRIVATE limits the file to this app, and Android hands back the same
		// SharedPreferences object for the same name within a process.
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreferences getSPData(Context context) {
		// Only an alias, so writes made through either method are seen by both.
		return getSPUser(context);
	}
}
