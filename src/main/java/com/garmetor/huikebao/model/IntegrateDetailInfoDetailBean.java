/*
 * Read-only record of a title, its score and its creation time, all held as text.
 */
package com.garmetor.huikebao.model;

/**
 * One points record.
 */
public class IntegrateDetailInfoDetailBean {
	private String title;
	private String score;
	private String create_time;

	public String getTitle() {
		return title;
	}

	public String getScore() {
		return score;
	}

	public String getCreate_time() {
		return create_time;
	}
}
