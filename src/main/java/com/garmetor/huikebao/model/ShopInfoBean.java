/*
 * The data part of the 3001 reply: a store details link, a brand story link, and the stores
 * themselves, each a ShopInfoDetailBean.
 */
package com.garmetor.huikebao.model;

import java.util.ArrayList;

/**
 * The data of the 3001 reply.
 */
public class ShopInfoBean {
	private String store_details_url;
	private String brand_story_url;
	private ArrayList<ShopInfoDetailBean> store_list;

	public String getStore_details_url() {
		return store_details_url;
	}

	public String getBrand_story_url() {
		return brand_story_url;
	}

	public ArrayList<ShopInfoDetailBean> getStore_list() {
		return store_list;
	}
}
