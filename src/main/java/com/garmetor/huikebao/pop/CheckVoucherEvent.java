/*
 * Immutable: the message is set once in the constructor and only read after that.
 */
package com.garmetor.huikebao.pop;

/**
 * EventBus event asking the home page to check again: message "4050" fetches new coupons.
 */
public class CheckVoucherEvent {
	private String message;

	public CheckVoucherEvent(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
