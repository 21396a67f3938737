/*
 * Read-only holder for the text of a single notice line.
 */
package com.garmetor.huikebao.model;

/**
 * One line of the scrolling notice.
 */
public class HomePageInfoRollSubtitlesBean {
	private String content;

	public String getContent() {
		return content;
	}
}
