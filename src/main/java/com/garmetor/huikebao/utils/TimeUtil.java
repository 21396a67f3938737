/*
 * Answers whether an end time still lies ahead, relying on TimeUtils for the parsing and for the
 * clamp to zero.
 */
package com.garmetor.huikebao.utils;

public class TimeUtil {

	/**
	 * true while the given end time (yyyy-MM-dd HH:mm:ss) is still ahead; false once it has
	 * passed or when it cannot be read.
	 */
	public static boolean isTrueDate(String endTime) {
		return TimeUtils.getIntervalTimeForNow(endTime) > 0;
	}
}
