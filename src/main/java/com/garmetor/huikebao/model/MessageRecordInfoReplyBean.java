/*
 * Mutable reply entry with setters for both fields, so replies can be built in code as well as
 * read from a reply. type names the sender as text.
 */
package com.garmetor.huikebao.model;

/**
 * One reply under a message; type "user" is the user's, "boss" the shop's.
 */
public class MessageRecordInfoReplyBean {
	private String type;
	private String content;

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
