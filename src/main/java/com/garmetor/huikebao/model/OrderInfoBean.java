/*
 * Order record that, being Serializable, can be passed whole in an Intent extra. All amounts,
 * codes and times are strings. status is the only field with a setter, so an order's state can
 * change in place while everything else stays as received.
 */
package com.garmetor.huikebao.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One order. status: 1 unconfirmed, 2 confirmed, 3 cancelled, 4 done; paymentCode is empty until paid;
 * remaining_time is the pay deadline (yyyy-MM-dd HH:mm:ss).
 */
public class OrderInfoBean implements Serializable {
	private String id;
	private String code;
	private String status;
	private String shippingStatus;
	private String create_time;
	private String remaining_time;
	private String tatal;
	/**
	 * Held apart from tatal, each as its own string.
	 */
	private String freight;
	private String boxprice;
	private String paymentCode;
	/**
	 * The receiver's details are three separate strings, with the address already joined into one.
	 */
	private String receiveName;
	private String receivePhone;
	private String receiveAddress;
	/**
	 * The shipping company and waybill number, kept beside shippingStatus as text.
	 */
	private String expressCompany;
	private String waybill;
	private String store_name;
	private String store_phone;
	private String store_img;
	/**
	 * The ordered items, held as ShopCarBean entries.
	 */
	private ArrayList<ShopCarBean> item_list;

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getStatus() {
		return status;
	}

	public String getShippingStatus() {
		return shippingStatus;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getRemaining_time() {
		return remaining_time;
	}

	public String getTatal() {
		return tatal;
	}

	public String getFreight() {
		return freight;
	}

	public String getBoxprice() {
		return boxprice;
	}

	public String getPaymentCode() {
		return paymentCode;
	}

	public String getReceiveName() {
		return receiveName;
	}

	public String getReceivePhone() {
		return receivePhone;
	}

	public String getReceiveAddress() {
		return receiveAddress;
	}

	public String getExpressCompany() {
		return expressCompany;
	}

	public String getWaybill() {
		return waybill;
	}

	public String getStore_name() {
		return store_name;
	}

	public String getStore_phone() {
		return store_phone;
	}

	public String getStore_img() {
		return store_img;
	}

	public ArrayList<ShopCarBean> getItem_list() {
		return item_list;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
