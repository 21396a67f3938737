/*
 * Plain mutable holder for one card, filled through its setters. count is kept as text, while pic
 * and num are ints.
 */
package com.garmetor.huikebao.model;

/**
 * One home page card: name, value, icon and the count of new items.
 */
public class CardBean {
	private String name;
	private String count;
	private int pic;
	private int num;

	public String getName() {
		return name;
	}

	public String getCount() {
		return count;
	}

	public int getPic() {
		return pic;
	}

	public int getNum() {
		return num;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setPic(int pic) {
		this.pic = pic;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
