/*
 * Read-only function entry. id and type are strings, so the codes in the class comment are held as
 * text, for example "4".
 */
package com.garmetor.huikebao.model;

/**
 * One home page function: id 4 turntable, 5 scratch card, 7 takeout, 8 online mall; otherwise type 0 opens operation_path, type 1 the messages.
 */
public class HomePageInfoFunctionListBean {
	private String id;
	private String name;
	private String pic;
	private String type;
	private String operation_path;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public String getType() {
		return type;
	}

	public String getOperation_path() {
		return operation_path;
	}
}
