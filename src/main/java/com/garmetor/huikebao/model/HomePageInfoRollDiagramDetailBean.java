/*
 * Read-only pair of an image's id and its picture string.
 */
package com.garmetor.huikebao.model;

/**
 * One banner image.
 */
public class HomePageInfoRollDiagramDetailBean {
	private String id;
	private String pic;

	public String getId() {
		return id;
	}

	public String getPic() {
		return pic;
	}
}
