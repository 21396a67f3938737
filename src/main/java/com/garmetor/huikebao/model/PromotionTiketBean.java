/*
 * Read-only holder pairing the success code with a page of coupons; both replies share this shape.
 */
package com.garmetor.huikebao.model;

import java.util.ArrayList;

/**
 * Reply of 1006 / 1008: one page of coupons.
 */
public class PromotionTiketBean {
	private int success;
	private ArrayList<PromotionTiketInfoBean> data;

	public int getSuccess() {
		return success;
	}

	public ArrayList<PromotionTiketInfoBean> getData() {
		return data;
	}
}
