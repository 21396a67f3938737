/*
 * Read-only id and display name of one shop, both kept as strings.
 */
package com.garmetor.huikebao.model;

/**
 * One shop a message can go to.
 */
public class AddMessageRecordShopInfoBean {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
