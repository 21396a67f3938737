/*
 * The cart from the 3006 reply, as ShopCarBean items in reply order.
 */
package com.garmetor.huikebao.model;

import java.util.ArrayList;

/**
 * The data of the 3006 reply: the cart.
 */
public class ToShopCarListBean {
	private ArrayList<ShopCarBean> items_list;

	public ArrayList<ShopCarBean> getItems_list() {
		return items_list;
	}
}
