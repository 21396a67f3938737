/*
 * Holds only the integer success code.
 */
package com.garmetor.huikebao.model;

/**
 * Reply of 1025; only success is read.
 */
public class LibaoBean {
	private int success;

	public int getSuccess() {
		return success;
	}
}
