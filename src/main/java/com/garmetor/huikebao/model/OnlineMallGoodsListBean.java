package com.garmetor.huikebao.model;

import java.util.ArrayList;

/**
 * The data of the 3005 reply: the freight and one page of online-mall goods.
 */
public class OnlineMallGoodsListBean {
	private String freight;
	private ArrayList<ToGoodesBean> exchange_list;

	public String getFreight() {
		return freight;
	}

	public ArrayList<ToGoodesBean> getExchange_list() {
		return exchange_list;
	}
}
