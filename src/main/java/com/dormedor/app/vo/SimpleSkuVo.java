/*
 * One order line, mutable through its setters. Checkout keys the order by skuid with buy_num as
 * the quantity. It parses buy_num and audit_rmbs as integers for the total, so both must hold
 * integer text, and audit_rmbs counts hundredths of the displayed price.
 */
package com.dormedor.app.vo;

public class SimpleSkuVo {
	private String skuid;
	private String itemid;
	private String shopid;
	private String name;
	private String sku_name;
	private String buy_num;
	private String audit_rmbs;
	public String getSkuid() {
		return skuid;
	}
	public void setSkuid(String skuid) {
		this.skuid = skuid;
	}
	public String getItemid() {
		return itemid;
	}
	public void setItemid(String itemid) {
		this.itemid = itemid;
	}
	public String getShopid() {
		return shopid;
	}
	public void setShopid(String shopid) {
		this.shopid = shopid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSku_name() {
		return sku_name;
	}
	public void setSku_name(String sku_name) {
		this.sku_name = sku_name;
	}
	public String getBuy_num() {
		return buy_num;
	}
	public void setBuy_num(String buy_num) {
		this.buy_num = buy_num;
	}
	public String getAudit_rmbs() {
		return audit_rmbs;
	}
	public void setAudit_rmbs(String audit_rmbs) {
		this.audit_rmbs = audit_rmbs;
	}
}
