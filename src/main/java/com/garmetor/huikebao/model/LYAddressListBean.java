/*
 * Read-only reply holder: the success code, the server's message text, and the address list as
 * LYAddress records.
 */
package com.garmetor.huikebao.model;

import java.util.ArrayList;

/**
 * Reply of 4032: the user's addresses.
 */
public class LYAddressListBean {
	private int success;
	private String msg;
	private ArrayList<LYAddress> addressList;

	public int getSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public ArrayList<LYAddress> getAddressList() {
		return addressList;
	}
}
