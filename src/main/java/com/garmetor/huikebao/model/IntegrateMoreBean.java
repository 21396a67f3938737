/*
 * Mutable holder filled through its setters: a name, an int icon and a content text for one way to
 * earn points.
 */
package com.garmetor.huikebao.model;

/**
 * One row of the ways to earn points.
 */
public class IntegrateMoreBean {
	private String name;
	private int icon;
	private String content;

	public String getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}

	public String getContent() {
		return content;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
