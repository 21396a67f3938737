/*
 * Carries the phone and invitation code from one registration step to the next; being Serializable
 * lets the whole object be put in an Intent or Bundle.
 */
package com.garmetor.huikebao.model;

import java.io.Serializable;

/**
 * The verified phone and invitation code handed to CompleteInfoActivity.
 */
public class RegisterInfoBean implements Serializable {
	private String phone;
	private String invitation_code;

	public String getPhone() {
		return phone;
	}

	public String getInvitation_code() {
		return invitation_code;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setInvitation_code(String invitation_code) {
		this.invitation_code = invitation_code;
	}
}
