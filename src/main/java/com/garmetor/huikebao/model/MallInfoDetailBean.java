/*
 * Read-only goods record. It is Serializable, so MallFrag can pass the whole item to the details
 * screen as the bean extra. Prices, stock and end time are all strings.
 */
package com.garmetor.huikebao.model;

import java.io.Serializable;

/**
 * One points-mall goods item.
 */
public class MallInfoDetailBean implements Serializable {
	private String id;
	private String goods_name;
	private String goods_img;
	private String need_money;
	private String need_score;
	private String surplus_num;
	private String end_time;

	public String getId() {
		return id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public String getNeed_money() {
		return need_money;
	}

	public String getNeed_score() {
		return need_score;
	}

	public String getSurplus_num() {
		return surplus_num;
	}

	public String getEnd_time() {
		return end_time;
	}
}
