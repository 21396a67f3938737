/*
 * Groups the home page parts: a switch string, the money figures, the function list, the scrolling
 * notice lines and the banner. Each getter returns the list or nested object it holds, not a copy.
 */
package com.garmetor.huikebao.model;

import java.util.ArrayList;

/**
 * The data of the 1002 reply.
 */
public class HomePageInfoBean {
	private String sc_all_switch;
	private HomePageInfoMoneyDataBean money_data;
	private ArrayList<HomePageInfoFunctionListBean> function_list;
	private ArrayList<HomePageInfoRollSubtitlesBean> rolling_subtitles;
	private HomePageInfoRollDiagramBean rolling_diagram;

	public String getSc_all_switch() {
		return sc_all_switch;
	}

	public HomePageInfoMoneyDataBean getMoney_data() {
		return money_data;
	}

	public ArrayList<HomePageInfoFunctionListBean> getFunction_list() {
		return function_list;
	}

	public ArrayList<HomePageInfoRollSubtitlesBean> getRolling_subtitles() {
		return rolling_subtitles;
	}

	public HomePageInfoRollDiagramBean getRolling_diagram() {
		return rolling_diagram;
	}
}
