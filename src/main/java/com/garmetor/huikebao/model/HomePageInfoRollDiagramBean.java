/*
 * Read-only banner group: one details address shared by all images, plus the list of images, each
 * with its own id and picture.
 */
package com.garmetor.huikebao.model;

import java.util.ArrayList;

/**
 * The home page banner: its images and the details page address.
 */
public class HomePageInfoRollDiagramBean {
	private String rolling_diagram_details_url;
	private ArrayList<HomePageInfoRollDiagramDetailBean> rolling_diagram;

	public String getRolling_diagram_details_url() {
		return rolling_diagram_details_url;
	}

	public ArrayList<HomePageInfoRollDiagramDetailBean> getRolling_diagram() {
		return rolling_diagram;
	}
}
