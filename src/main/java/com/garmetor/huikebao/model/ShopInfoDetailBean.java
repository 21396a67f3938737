/*
 * One store as listed in the 3001 reply: id, name, image, address, phone and map position. Both
 * coordinates stay as text, so placing the store on a map needs them parsed to numbers first.
 */
package com.garmetor.huikebao.model;

import java.io.Serializable;

/**
 * One shop; coor_x is the longitude, coor_y the latitude.
 */
public class ShopInfoDetailBean implements Serializable {
	private String id;
	private String name;
	private String img;
	private String address;
	private String phone;
	private String coor_x;
	private String coor_y;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public String getCoor_x() {
		return coor_x;
	}

	public String getCoor_y() {
		return coor_y;
	}
}
