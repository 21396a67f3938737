/*
 * Read-only bill record that, being Serializable, can be put whole into an Intent extra. Every
 * field, amounts included, is a string, so totalMoney, notDisMoney and payMoney must be parsed
 * before any arithmetic. orderId, storeName and deskName identify the bill, while the invite pair
 * and the three recommend fields travel with it unchanged.
 */
package com.garmetor.huikebao.model;

import java.io.Serializable;

/**
 * A scanned store bill (reply of 6003).
 */
public class QROrder implements Serializable {
	private String orderId;
	private String storeName;
	private String deskName;
	private String inviteCode;
	private String inviteName;
	private String totalMoney;
	private String notDisMoney;
	private String couponName;
	private String payMoney;
	private String recommendToggle;
	private String recommendMoney;
	private String recommendGift;

	public String getOrderId() {
		return orderId;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getDeskName() {
		return deskName;
	}

	public String getInviteCode() {
		return inviteCode;
	}

	public String getInviteName() {
		return inviteName;
	}

	public String getTotalMoney() {
		return totalMoney;
	}

	public String getNotDisMoney() {
		return notDisMoney;
	}

	public String getCouponName() {
		return couponName;
	}

	public String getPayMoney() {
		return payMoney;
	}

	public String getRecommendToggle() {
		return recommendToggle;
	}

	public String getRecommendMoney() {
		return recommendMoney;
	}

	public String getRecommendGift() {
		return recommendGift;
	}
}
