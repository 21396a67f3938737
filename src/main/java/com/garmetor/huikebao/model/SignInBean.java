/*
 * One day of the sign-in popup: title is the cell's label and sign whether that day is signed.
 */
package com.garmetor.huikebao.model;

/**
 * One day cell of the sign-in popup.
 */
public class SignInBean {
	private String title;
	private boolean sign;

	public String getTitle() {
		return title;
	}

	public boolean isSign() {
		return sign;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSign(boolean sign) {
		this.sign = sign;
	}
}
