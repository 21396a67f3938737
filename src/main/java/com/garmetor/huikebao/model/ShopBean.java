/*
 * success holds the reply's numeric status; data holds the store list and its two page links.
 */
package com.garmetor.huikebao.model;

/**
 * Reply of 3001: the shop list and its page addresses.
 */
public class ShopBean {
	private int success;
	private ShopInfoBean data;

	public int getSuccess() {
		return success;
	}

	public ShopInfoBean getData() {
		return data;
	}
}
