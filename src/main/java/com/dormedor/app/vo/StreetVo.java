/*
 * Read-only entry of itemid, name, price and img; price is held as text, not a number.
 */
package com.dormedor.app.vo;

public class StreetVo {
	private String itemid;
	private String name;
	private String price;
	private String img;
	public String getItemid() {
		return itemid;
	}
	public String getName() {
		return name;
	}
	public String getPrice() {
		return price;
	}
	public String getImg() {
		return img;
	}
}
