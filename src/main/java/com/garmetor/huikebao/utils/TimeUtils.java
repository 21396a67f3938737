/*
 * Time helpers for countdowns: one parses an end time into the milliseconds still remaining, and
 * two format millisecond counts for display.
 */
package com.garmetor.huikebao.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtils {

	/**
	 * Milliseconds from now until the given time (yyyy-MM-dd HH:mm:ss); 0 when it has passed or
	 * cannot be read.
	 */
	public static long getIntervalTimeForNow(String time) {
		try {
			// Parsed in the device's default time zone; a null, malformed or unparsable string
			// throws and falls to the catch, giving 0.
			long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
			return Math.max(0, end - System.currentTimeMillis());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * A countdown as mm:ss, or HH:mm:ss from one hour up; 905000 gives "15:05".
	 */
	public static String timeString(long millis) {
		long seconds = millis / 1000;
		long hours = seconds / 3600;
		if (hours > 0) {
			// From one hour up, e.g. 3725000 ms is 3725 s, so 1 hour, 3725 % 3600 = 125 s, 2
			// minutes and 5 seconds, giving "01:02:05".
			return String.format(Locale.CHINA, "%02d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
		}
		return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * A recording's length in whole seconds with a seconds mark; 12750 gives "12\"".
	 */
	public static String long2String(long millis) {
		return millis / 1000 + "\"";
	}
}
