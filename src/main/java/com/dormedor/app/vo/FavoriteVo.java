package com.dormedor.app.vo;

public class FavoriteVo {
	private String favid;
	private String itemid;
	private String name;
	private String shopid;
	private String audit_rmbs_fmt;
	public String getFavid() {
		return favid;
	}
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
	public String getShopid() {
		return shopid;
	}
	public void setShopid(String shopid) {
		this.shopid = shopid;
	}
	public String getAudit_rmbs_fmt() {
		return audit_rmbs_fmt;
	}
}
