package com.dormedor.app.vo;

public class StreetVo {
	private String itemid;
	private String name;
	private String price;
	private String img;
	public String getItemid() {
		return itemid;
	}
	public void setItemid(String itemid) {
		this.itemid = itemid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPrice() {
		return price;
	}
	public String getImg() {
		return img;
	}
}
