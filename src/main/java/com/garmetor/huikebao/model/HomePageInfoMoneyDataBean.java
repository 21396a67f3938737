/*
 * Holds the three figures as strings. Only integral can be changed after creation, through
 * setIntegral.
 */
package com.garmetor.huikebao.model;

/**
 * Balance, coupon count and points of the home page cards.
 */
public class HomePageInfoMoneyDataBean {
	private String money;
	private String coupon;
	private String integral;

	public String getMoney() {
		return money;
	}

	public String getCoupon() {
		return coupon;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}
}
