/*
 * Read-only holder pairing the reply's success code with its nested home page data.
 */
package com.garmetor.huikebao.model;

/**
 * Reply of 1002: the home page data.
 */
public class HomePageBean {
	private int success;
	private HomePageInfoBean data;

	public int getSuccess() {
		return success;
	}

	public HomePageInfoBean getData() {
		return data;
	}
}
