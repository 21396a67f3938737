/*
 * One start image; pic holds the image value exactly as the reply sent it.
 */
package com.garmetor.huikebao.model;

/**
 * One start image.
 */
public class StartInfoBean {
	private String pic;

	public String getPic() {
		return pic;
	}
}
