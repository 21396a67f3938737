/*
 * Read-only holder pairing the reply's success code with its page of message records.
 */
package com.garmetor.huikebao.model;

import java.util.ArrayList;

/**
 * Reply of 1015: one page of messages to shops.
 */
public class MessageRecordBean {
	private int success;
	private ArrayList<MessageRecordInfoBean> data;

	public int getSuccess() {
		return success;
	}

	public ArrayList<MessageRecordInfoBean> getData() {
		return data;
	}
}
