/*
 * One shared, lazily created holder whose lat and lon stay 0.0 until something writes them.
 */
package com.garmetor.huikebao.utils;

/**
 * The latest location fix (bd09ll), written by MainActivity.
 */
public class LocationUtils {
	private static LocationUtils instance;
	public double lat;
	public double lon;

	public static LocationUtils getInstance() {
		if (instance == null) {
			instance = new LocationUtils();
		}
		return instance;
	}
}
