/*
 * Read-only holder pairing the reply's success code with its points data.
 */
package com.garmetor.huikebao.model;

/**
 * Reply of 1014: points and one page of points records.
 */
public class IntegrateDetailBean {
	private int success;
	private IntegrateDetailInfoBean data;

	public int getSuccess() {
		return success;
	}

	public IntegrateDetailInfoBean getData() {
		return data;
	}
}
