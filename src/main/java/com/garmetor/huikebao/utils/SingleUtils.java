/*
 * One shared, lazily created holder of three feature flags, all false until something sets them.
 */
package com.garmetor.huikebao.utils;

/**
 * Which home page functions the server offers (set from the 1002 reply).
 */
public class SingleUtils {
	private static SingleUtils instance;
	/** 外卖 (function 7) */
	public boolean isContainerTo;
	/** 商城 (function 8) */
	public boolean isContainerOm;
	/** 转盘 (function 4) */
	public boolean isContainerTurnable;

	public static SingleUtils getInstance() {
		if (instance == null) {
			instance = new SingleUtils();
		}
		return instance;
	}
}
