/*
 * Encrypts a string with AES in CBC mode and returns Base64 text without line breaks.
 */
package com.garmetor.huikebao.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES128Util {

	/**
	 * AES/CBC/PKCS5Padding with the given 16-byte key and IV; the result in Base64.
	 */
	public static String encrypt(String content, String key, String iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// Key and IV are taken as UTF-8 bytes; AES needs a 16, 24 or 32 byte key and a 16 byte IV,
		// or init throws.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(iv.getBytes("UTF-8")));
		return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
