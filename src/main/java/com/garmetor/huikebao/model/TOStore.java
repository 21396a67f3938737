/*
 * One takeout store, with the id and display name from the reply.
 */
package com.garmetor.huikebao.model;

/**
 * One takeout store.
 */
public class TOStore {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
