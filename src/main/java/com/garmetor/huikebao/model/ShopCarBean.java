/*
 * Describes one line of the cart or of an order: which goods (exchange_id, exchange_type), from
 * which store and category, with name, image, quantity and money values. Every value, numbers
 * included, is kept as a String, so code that adds up totals must parse count, price, readyMoney,
 * box_num and box_price itself and cope with null or non-numeric text. Being Serializable, a list
 * of these can be passed between screens in an Intent or Bundle.
 */
package com.garmetor.huikebao.model;

import java.io.Serializable;

/**
 * One cart or order item; ID is the cart entry's id, exchange_id the goods id.
 */
public class ShopCarBean implements Serializable {
	private String ID;
	private String exchange_id;
	private String exchange_type;
	private String storeId;
	private String categoryId;
	private String goodsname;
	private String goodsImg;
	private String count;
	private String price;
	/**
	 * readyMoney is held apart from price; nothing in this class relates the two.
	 */
	private String readyMoney;
	private String box_num;
	private String box_price;

	public String getID() {
		return ID;
	}

	public String getExchange_id() {
		return exchange_id;
	}

	public String getStoreId() {
		return storeId;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public String getGoodsImg() {
		return goodsImg;
	}

	public String getCount() {
		return count;
	}

	public String getPrice() {
		return price;
	}

	public String getReadyMoney() {
		return readyMoney;
	}

	public String getBox_num() {
		return box_num;
	}

	public String getBox_price() {
		return box_price;
	}

	public void setExchange_id(String exchange_id) {
		this.exchange_id = exchange_id;
	}

	public void setExchange_type(String exchange_type) {
		this.exchange_type = exchange_type;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public void setGoodsImg(String goodsImg) {
		this.goodsImg = goodsImg;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setReadyMoney(String readyMoney) {
		this.readyMoney = readyMoney;
	}

	public void setBox_num(String box_num) {
		this.box_num = box_num;
	}

	public void setBox_price(String box_price) {
		this.box_price = box_price;
	}
}
