/*
 * One online-mall goods item: id, name, image and need_money, all kept as text. Serializable, so
 * it can be put in an Intent or Bundle.
 */
package com.garmetor.huikebao.model;

import java.io.Serializable;

/**
 * One online-mall goods item.
 */
public class ToGoodesBean implements Serializable {
	private String id;
	private String goods_name;
	private String goods_img;
	private String need_money;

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
}
