/*
 * Checks plain-Java helpers with fixed inputs and exact outputs, so it needs no Robolectric. The
 * timing cases build timestamps relative to now with at().
 */
package com.garmetor.huikebao.utils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The plain-Java rules that requests and screens rest on. */
public class UtilsRulesTest {

	/**
	 * Uses yyyy-MM-dd HH:mm:ss in the CHINA locale, the form the deadline helpers read.
	 */
	private static String at(long offsetMillis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
				.format(new Date(System.currentTimeMillis() + offsetMillis));
	}

	@Test
	public void signSortsKeysSkipsEmptyValuesAndAppendsKey() {
		// Insertion order puts b before a, so a result starting at a shows sorted keys; empty,
		// null and sign entries are dropped.
		Map<String, String> p = new LinkedHashMap<>();
		p.put("b", "2");
		p.put("empty", "");
		p.put("none", null);
		p.put("sign", "old");
		p.put("a", "1");
		// MD5 of "a=1&b=2&key=K", upper-case hex
		assertEquals("B41AB19144A0A94A02D36EFEF0782AA5", PayUtil.createSign(p, "K"));

		// A HashMap has no fixed order, so the sign must not depend on iteration order.
		Map<String, String> req = new HashMap<>();
		req.put("user_id", "7");
		req.put("action", "1001");
		req.put("nonce_str", "1700000000");
		// MD5 of "action=1001&nonce_str=1700000000&user_id=7&key=YOUR_SIGN_KEY"
		assertEquals("415434B081BA1BEE110DA3E89C012FE1", PayUtil.createSign(req, "YOUR_SIGN_KEY"));
	}

	@Test
	public void phoneAcceptsElevenDigitMobilesOnly() {
		// Only eleven digits with an accepted prefix pass; the 12 and 2 prefixes, ten or twelve
		// digits, a letter, empty and null all give false without throwing.
		assertTrue(PhoneUtil.isMobileNO("13812345678"));
		assertTrue(PhoneUtil.isMobileNO("19912345678"));
		assertFalse(PhoneUtil.isMobileNO("12812345678"));
		assertFalse(PhoneUtil.isMobileNO("23812345678"));
		assertFalse(PhoneUtil.isMobileNO("1381234567"));
		assertFalse(PhoneUtil.isMobileNO("138123456789"));
		assertFalse(PhoneUtil.isMobileNO("1381234567a"));
		assertFalse(PhoneUtil.isMobileNO(""));
		assertFalse(PhoneUtil.isMobileNO(null));
	}

	@Test
	public void distanceShowsMetresBelowOneKmElseKm() {
		// One degree of latitude at the equator is about 111195 m, within 1 m.
		assertEquals(111195, ShowDistance.getDistance_float(0, 0, 1, 0), 1);
		// latitude first: a degree of longitude at 60° north is half a degree of latitude
		assertEquals(55597, ShowDistance.getDistance_float(60, 0, 60, 1), 1);
		assertEquals("0m", ShowDistance.getDistance(30, 120, 30, 120));
		// Metres are cut, not rounded: 0.005° is about 555.98 m, giving 555m, and 0.00898° is
		// about 998.5 m, giving 998m; 0.009° is about 1000.8 m, so 1.00km, and 0.0125° is about
		// 1389.9 m, so 1.39km.
		assertEquals("555m", ShowDistance.getDistance(0, 0, 0.005, 0));
		assertEquals("998m", ShowDistance.getDistance(0, 0, 0.00898, 0));
		assertEquals("1.00km", ShowDistance.getDistance(0, 0, 0.009, 0));
		assertEquals("1.39km", ShowDistance.getDistance(0.0125, 0, 0, 0));
	}

	@Test
	public void countdownAndVoiceTexts() {
		// Under an hour it shows mm:ss: 905000 ms is 15 min 5 s, and 3599999 drops the leftover
		// milliseconds; from an hour on it adds hours, so 3605000 gives 01:00:05.
		assertEquals("00:00", TimeUtils.timeString(0));
		assertEquals("15:05", TimeUtils.timeString(905000));
		assertEquals("59:59", TimeUtils.timeString(3599999));
		assertEquals("01:00:05", TimeUtils.timeString(3605000));
		// 12750 ms shows whole seconds only, 12.
		assertEquals("12\"", TimeUtils.long2String(12750));
	}

	@Test
	public void deadlinesAheadPassedOrUnreadable() {
		long left = TimeUtils.getIntervalTimeForNow(at(3600000));
		// An hour ahead leaves at most 3600000 ms, with up to 10 s allowed for the time the call
		// takes.
		assertTrue(left > 3590000 && left <= 3600000);
		// A passed time, text that is not a date, and null all give 0.
		assertEquals(0, TimeUtils.getIntervalTimeForNow(at(-60000)));
		assertEquals(0, TimeUtils.getIntervalTimeForNow("15分钟"));
		assertEquals(0, TimeUtils.getIntervalTimeForNow(null));

		// True only for a future time in the yyyy-MM-dd HH:mm:ss form; a slash date and null are
		// false.
		assertTrue(TimeUtil.isTrueDate(at(60000)));
		assertFalse(TimeUtil.isTrueDate(at(-60000)));
		assertFalse(TimeUtil.isTrueDate("2030/01/01"));
		assertFalse(TimeUtil.isTrueDate(null));
	}

	@Test
	public void judgeValueRejectsNullEmptyBlankAndNullText() {
		// Values are trimmed, so " a " passes and " null " fails like "null"; "0" counts as a
		// value.
		assertTrue(JudgeValueUtil.isTrue("0"));
		assertTrue(JudgeValueUtil.isTrue(" a "));
		assertFalse(JudgeValueUtil.isTrue(null));
		assertFalse(JudgeValueUtil.isTrue(""));
		assertFalse(JudgeValueUtil.isTrue("  "));
		assertFalse(JudgeValueUtil.isTrue("null"));
		assertFalse(JudgeValueUtil.isTrue(" null "));
	}
}
