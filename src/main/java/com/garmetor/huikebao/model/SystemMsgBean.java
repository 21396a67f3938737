/*
 * Parse target of the 1033 reply: success is the status flag and data the system messages in reply
 * order.
 */
package com.garmetor.huikebao.model;

import java.util.ArrayList;

/**
 * Reply of 1033: the system messages.
 */
public class SystemMsgBean {
	private int success;
	private ArrayList<SystemMsgInfoBean> data;

	public int getSuccess() {
		return success;
	}

	public ArrayList<SystemMsgInfoBean> getData() {
		return data;
	}
}
