/*
 * Computes great-circle distances with the haversine formula on a sphere and formats them for
 * display.
 */
package com.garmetor.huikebao.utils;

import java.util.Locale;

public class ShowDistance {

	/**
	 * Great-circle distance in metres between two points (latitude, longitude in degrees).
	 */
	public static float getDistance_float(double lat1, double lon1, double lat2, double lon2) {
		double r1 = Math.toRadians(lat1);
		double r2 = Math.toRadians(lat2);
		double dLat = r2 - r1;
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(r1) * Math.cos(r2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// 6371000 m is the mean Earth radius, and atan2 of the two roots stays accurate when a is
		// close to 0 or 1.
		return (float) (6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	/**
	 * The distance as shown: whole metres below 1000 ("850m"), else km with two decimals
	 * ("1.25km").
	 */
	public static String getDistance(double lat1, double lon1, double lat2, double lon2) {
		float metres = getDistance_float(lat1, lon1, lat2, lon2);
		// Truncated rather than rounded, so 999.9 m shows "999m". Anything from 1000 m switches to
		// km, so 1234.5 m shows "1.23km".
		if (metres < 1000) {
			return (int) metres + "m";
		}
		// Locale.CHINA fixes the dot as the decimal separator whatever the device locale is.
		return String.format(Locale.CHINA, "%.2fkm", metres / 1000);
	}
}
