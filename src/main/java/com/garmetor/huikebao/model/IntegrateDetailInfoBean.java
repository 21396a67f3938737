/*
 * Read-only points data: the total score as text, an address string, and the records on this page.
 */
package com.garmetor.huikebao.model;

import java.util.ArrayList;

/**
 * The data of the 1014 reply.
 */
public class IntegrateDetailInfoBean {
	private String score;
	private String url;
	private ArrayList<IntegrateDetailInfoDetailBean> list;

	public String getScore() {
		return score;
	}

	public String getUrl() {
		return url;
	}

	public ArrayList<IntegrateDetailInfoDetailBean> getList() {
		return list;
	}
}
