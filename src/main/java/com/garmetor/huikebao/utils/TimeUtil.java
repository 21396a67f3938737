package com.garmetor.huikebao.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtil {

	/**
	 * true while the given end time (yyyy-MM-dd HH:mm:ss) is still ahead; false once it has
	 * passed or when it cannot be read.
	 */
	public static boolean isTrueDate(String endTime) {
		try {
			long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(endTime).getTime();
			return end > System.currentTimeMillis();
		} catch (Exception e) {
			return false;
		}
	}
}
