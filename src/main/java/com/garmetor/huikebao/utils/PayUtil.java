/*
 * Builds the request signature that HttpRequestUtils sends as the sign field.
 */
package com.garmetor.huikebao.utils;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class PayUtil {

	/**
	 * Signs request fields: the non-empty values but sign, sorted by key as k=v&amp;..., then
	 * key=&lt;key&gt;, MD5 in upper-case hex.
	 */
	public static String createSign(Map<String, String> params, String key) {
		StringBuilder sb = new StringBuilder();
		// The TreeMap copy sorts keys in natural String order and leaves the caller's map
		// unchanged. For example, {b=2, a=1, c="", sign=x} with key K gives "a=1&b=2&key=K" before
		// hashing.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			String v = entry.getValue();
			if (v != null && !"".equals(v) && !"sign".equals(entry.getKey())) {
				sb.append(entry.getKey()).append("=").append(v).append("&");
			}
		}
		sb.append("key=").append(key);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// The mask 0xff keeps bytes of 0x80 and above positive, so each prints as exactly
				// two hex digits and the result is 32 characters.
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
