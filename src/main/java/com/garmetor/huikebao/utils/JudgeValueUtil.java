/*
 * Tests whether a server value has content. The value is trimmed first, so "  null " also counts
 * as missing.
 */
package com.garmetor.huikebao.utils;

public class JudgeValueUtil {

	/**
	 * true when the value holds text: not null, not empty and not "null".
	 */
	public static boolean isTrue(String value) {
		return value != null && value.trim().length() > 0 && !"null".equals(value.trim());
	}
}
