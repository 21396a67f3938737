/*
 * Read-only address record that, being Serializable, can be put whole into an Intent extra. Every
 * field is a string, so the default flag a_default is held as text rather than as a boolean.
 */
package com.garmetor.huikebao.model;

import java.io.Serializable;

/**
 * One delivery address; a_default "1" or "true" marks the default one.
 */
public class LYAddress implements Serializable {
	private String id;
	private String contact;
	private String tel;
	private String province;
	private String city;
	private String country;
	private String detail_address;
	private String a_default;

	public String getId() {
		return id;
	}

	public String getContact() {
		return contact;
	}

	public String getTel() {
		return tel;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getDetail_address() {
		return detail_address;
	}

	public String getA_default() {
		return a_default;
	}
}
