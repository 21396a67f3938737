/*
 * Holds the server root and the page links as static fields. PARENT_URL and the paths built from
 * it are fixed when the class loads. BASE_URL starts as PARENT_URL plus /api and is swapped by
 * setBaseUrl, so any code that reads it before the 1011 reply uses the default. The page links
 * start as empty strings and the two share objects as null, and each keeps that value until its
 * setter runs; only some of them have getters.
 */
package com.garmetor.huikebao.utils;

import org.json.JSONObject;

/**
 * Server addresses. BASE_URL and the page addresses are replaced by the 1011 reply
 * (MyApplication.getData); MyShare and ScoreShare come from the 1027 reply.
 */
public class Constant {
	/**
	 * A fixed root; SUBMIT_RESCORD is derived from it at class load.
	 */
	public static final String PARENT_URL = "http://127.0.0.1:18686";
	/**
	 * Not final: setBaseUrl replaces it at run time, and a String built from it earlier keeps the
	 * old value.
	 */
	public static String BASE_URL = PARENT_URL + "/api";
	/**
	 * Built from PARENT_URL, not BASE_URL, so it keeps the fixed root even after setBaseUrl.
	 */
	public static final String SUBMIT_RESCORD = PARENT_URL + "/api/submit_record";
	/** The "result" an order screen hands back when an order was placed. */
	public static final String xiadanSuccess = "xiadanSuccess";

	/**
	 * The page links begin empty, so a getter called before its setter returns the empty string,
	 * not null.
	 */
	private static String imgUrl = "";
	private static String register_agreement_url = "";
	private static String stored_value_agreement_url = "";
	private static String goodsOrderRecord = "";
	private static String winningRecord = "";
	private static String recommendationCode = "";
	private static String couponDetails = "";
	private static String cardDetails = "";
	private static String rechargeIntegration = "";
	private static String shareIntegration = "";
	private static String playTurntableIntegration = "";
	private static String store_details_url = "";
	private static String brand_story_url = "";
	private static String rolling_diagram_details_url = "";
	private static String exchange_record_url = "";
	private static String exchange_rules_url = "";
	private static String exchange_commodity_details_url = "";
	private static String noticeDetails = "";
	private static String moneyDetail = "";
	private static String orderDetails = "";
	/**
	 * Share settings as raw JSON; null until setMyShare or setScoreShare runs, so getMyShare can
	 * return null.
	 */
	private static JSONObject MyShare;
	private static JSONObject ScoreShare;

	/**
	 * The value is stored as given, with no check, so a null or malformed address is kept as it
	 * is.
	 */
	public static void setBaseUrl(String baseUrl) {
		BASE_URL = baseUrl;
	}

	/**
	 * Each setter replaces the value for every screen at once, because the fields are static.
	 */
	public static void setImgUrl(String imgUrl) {
		Constant.imgUrl = imgUrl;
	}

	public static void setRegister_agreement_url(String register_agreement_url) {
		Constant.register_agreement_url = register_agreement_url;
	}

	public static void setStored_value_agreement_url(String stored_value_agreement_url) {
		Constant.stored_value_agreement_url = stored_value_agreement_url;
	}

	public static void setGoodsOrderRecord(String goodsOrderRecord) {
		Constant.goodsOrderRecord = goodsOrderRecord;
	}

	public static void setWinningRecord(String winningRecord) {
		Constant.winningRecord = winningRecord;
	}

	public static void setRecommendationCode(String recommendationCode) {
		Constant.recommendationCode = recommendationCode;
	}

	public static String getCouponDetails() {
		return couponDetails;
	}

	public static void setCouponDetails(String couponDetails) {
		Constant.couponDetails = couponDetails;
	}

	public static void setCardDetails(String cardDetails) {
		Constant.cardDetails = cardDetails;
	}

	public static void setRechargeIntegration(String rechargeIntegration) {
		Constant.rechargeIntegration = rechargeIntegration;
	}

	public static void setShareIntegration(String shareIntegration) {
		Constant.shareIntegration = shareIntegration;
	}

	public static String getPlayTurntableIntegration() {
		return playTurntableIntegration;
	}

	public static void setPlayTurntableIntegration(String playTurntableIntegration) {
		Constant.playTurntableIntegration = playTurntableIntegration;
	}

	public static String getStore_details_url() {
		return store_details_url;
	}

	public static void setStore_details_url(String store_details_url) {
		Constant.store_details_url = store_details_url;
	}

	public static String getBrand_story_url() {
		return brand_story_url;
	}

	public static void setBrand_story_url(String brand_story_url) {
		Constant.brand_story_url = brand_story_url;
	}

	public static String getRolling_diagram_details_url() {
		return rolling_diagram_details_url;
	}

	public static void setRolling_diagram_details_url(String rolling_diagram_details_url) {
		Constant.rolling_diagram_details_url = rolling_diagram_details_url;
	}

	public static void setExchange_record_url(String exchange_record_url) {
		Constant.exchange_record_url = exchange_record_url;
	}

	public static void setExchange_rules_url(String exchange_rules_url) {
		Constant.exchange_rules_url = exchange_rules_url;
	}

	public static String getExchange_commodity_details_url() {
		return exchange_commodity_details_url;
	}

	public static void setExchange_commodity_details_url(String exchange_commodity_details_url) {
		Constant.exchange_commodity_details_url = exchange_commodity_details_url;
	}

	public static String getNoticeDetails() {
		return noticeDetails;
	}

	public static void setNoticeDetails(String noticeDetails) {
		Constant.noticeDetails = noticeDetails;
	}

	public static String getMoneyDetail() {
		return moneyDetail;
	}

	public static void setMoneyDetail(String moneyDetail) {
		Constant.moneyDetail = moneyDetail;
	}

	public static void setOrderDetails(String orderDetails) {
		Constant.orderDetails = orderDetails;
	}

	/**
	 * Returns the stored object itself, so changes made through it are seen by every later caller.
	 */
	public static JSONObject getMyShare() {
		return MyShare;
	}

	/**
	 * Keeps the reference passed in, so later changes to that object show through getMyShare.
	 */
	public static void setMyShare(JSONObject myShare) {
		Constant.MyShare = myShare;
	}

	public static void setScoreShare(JSONObject scoreShare) {
		Constant.ScoreShare = scoreShare;
	}
}
