/*
 * Read-only coupon: type, title, amount, spend needed and end time. All are strings, so any sum or
 * date check needs the values parsed first.
 */
package com.garmetor.huikebao.model;

/**
 * One coupon.
 */
public class PromotionTiketInfoBean {
	private String id;
	private String coupon_type;
	private String title;
	private String money;
	private String need_consume;
	private String end_time;

	public String getId() {
		return id;
	}

	public String getCoupon_type() {
		return coupon_type;
	}

	public String getTitle() {
		return title;
	}

	public String getMoney() {
		return money;
	}

	public String getNeed_consume() {
		return need_consume;
	}

	public String getEnd_time() {
		return end_time;
	}
}
