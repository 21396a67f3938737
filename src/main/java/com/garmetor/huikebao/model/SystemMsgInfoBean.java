/*
 * One system message; every field, create_time included, stays as the text the reply sent and is
 * never parsed to a date here.
 */
package com.garmetor.huikebao.model;

/**
 * One system message.
 */
public class SystemMsgInfoBean {
	private String title;
	private String type;
	private String content;
	private String create_time;

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}
}
