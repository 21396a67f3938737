/*
 * Runs under Robolectric because AES128Util and OrderStatusUtil rely on android.util classes. The
 * AES test compares the output with javax.crypto AES/CBC/PKCS5Padding using the same key and IV as
 * UTF-8 bytes. The order test builds an OrderInfoBean from JSON whose deadline is set relative to
 * now.
 */
package com.garmetor.huikebao.utils;

import com.garmetor.huikebao.model.OrderInfoBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;

/** AES of the passwords and the order states: rules that use android.util classes. */
@RunWith(RobolectricTestRunner.class)
public class UtilsAndroidRulesTest {
	// the key and IV that LoginActivity encrypts passwords with
	private static final String KEY = "YOUR_AES_KEY_16B";
	/**
	 * Each is 16 UTF-8 bytes: an AES-128 key and a one-block IV.
	 */
	private static final String IV = "YOUR_AES_IV_16BY";

	@Test
	public void aesMatchesJavaxAndDecryptsBack() throws Exception {
		// A fixed expected ciphertext pins the exact output for a short password.
		assertEquals("pdJnb7bKkpi72EWSpDutDA==", AES128Util.encrypt("123456", KEY, IV));

		// long enough that wrapped Base64 would break lines
		String text = "支付密码 pay-password 0123456789 0123456789 0123456789 0123456789";
		String enc = AES128Util.encrypt(text, KEY, IV);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(IV.getBytes("UTF-8")));
		// java.util.Base64's basic encoder adds no line breaks, so equality proves AES128Util's
		// multi-block output has none.
		assertEquals(Base64.getEncoder().encodeToString(c.doFinal(text.getBytes("UTF-8"))), enc);
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(IV.getBytes("UTF-8")));
		assertEquals(text, new String(c.doFinal(Base64.getDecoder().decode(enc)), "UTF-8"));
	}

	private static OrderInfoBean order(String status, String paymentCode, long deadlineOffset) {
		String deadline = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
				.format(new Date(System.currentTimeMillis() + deadlineOffset));
		// A null status or paymentCode leaves the field out, to test missing values.
		String json = "{" + (status == null ? "" : "\"status\":\"" + status + "\",")
				+ (paymentCode == null ? "" : "\"paymentCode\":\"" + paymentCode + "\",")
				+ "\"remaining_time\":\"" + deadline + "\"}";
		return new Gson().fromJson(json, OrderInfoBean.class);
	}

	private static void assertState(int code, String text, OrderInfoBean o) {
		assertEquals(code, OrderStatusUtil.orderStatusCode(o));
		assertEquals(text, OrderStatusUtil.payTextWithOrder(o));
	}

	@Test
	public void orderStatesFromStatusPaymentAndDeadline() {
		// Ten minutes ahead with no status, or an empty paymentCode, is pending (1); once the
		// deadline passes unpaid it is expired (6), but a payment code gives 2 whatever the
		// deadline; an unknown status such as 9 is 6.
		assertState(1, "待支付", order(null, null, 600000));
		assertState(1, "待支付", order("1", "", 600000));
		assertState(6, "已失效", order("1", null, -600000));
		assertState(2, "待商家确认", order("1", "wxpay", -600000));
		assertState(3, "商家已确认", order("2", "wxpay", 600000));
		assertState(4, "已取消", order("3", null, 600000));
		assertState(5, "已完成", order("4", "wxpay", -600000));
		assertState(6, "已失效", order("9", null, 600000));
	}
}
