/*
 * Read-only holder pairing a reply's success code with the list of shops it returns.
 */
package com.garmetor.huikebao.model;

import java.util.ArrayList;

/**
 * Reply of 1007: the shops a message can go to.
 */
public class AddMessageRecordShopBean {
	private int success;
	private ArrayList<AddMessageRecordShopInfoBean> data;

	public int getSuccess() {
		return success;
	}

	public ArrayList<AddMessageRecordShopInfoBean> getData() {
		return data;
	}
}
