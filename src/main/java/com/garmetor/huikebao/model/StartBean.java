/*
 * Parse target of the 1001 reply: success is the status flag and data the list of start images.
 */
package com.garmetor.huikebao.model;

import java.util.ArrayList;

/**
 * Reply of 1001: the start images.
 */
public class StartBean {
	private int success;
	private ArrayList<StartInfoBean> data;

	public int getSuccess() {
		return success;
	}

	public ArrayList<StartInfoBean> getData() {
		return data;
	}
}
