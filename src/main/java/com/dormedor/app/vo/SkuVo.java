/*
 * Mutable holder for one variant, made of six String fields and a list of SkuJsonVo entries, with
 * getters and setters only. Nothing is parsed or checked, so every value stays text, and each
 * field is null until set.
 */
package com.dormedor.app.vo;

import java.util.List;

public class SkuVo {
	private String skuid;
	private String stocks;
	private String plat_0_stocks;
	private String weight;
	/**
	 * The setter stores the given list and the getter returns that same reference, never a copy.
	 */
	private List<SkuJsonVo> sku_json;
	private String audit_rmbs;
	private String audit_rmbs_fmt;
	public String getSkuid() {
		return skuid;
	}
	public void setSkuid(String skuid) {
		this.skuid = skuid;
	}
	public String getAudit_rmbs() {
		return audit_rmbs;
	}
	public void setAudit_rmbs(String audit_rmbs) {
		this.audit_rmbs = audit_rmbs;
	}
	public String getStocks() {
		return stocks;
	}
	public void setStocks(String stocks) {
		this.stocks = stocks;
	}
	
	public String getPlat_0_stocks() {
		return plat_0_stocks;
	}
	public void setPlat_0_stocks(String plat_0_stocks) {
		this.plat_0_stocks = plat_0_stocks;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public List<SkuJsonVo> getSku_json() {
		return sku_json;
	}
	public void setSku_json(List<SkuJsonVo> sku_json) {
		this.sku_json = sku_json;
	}
	public String getAudit_rmbs_fmt() {
		return audit_rmbs_fmt;
	}
	public void setAudit_rmbs_fmt(String audit_rmbs_fmt) {
		this.audit_rmbs_fmt = audit_rmbs_fmt;
	}
	
	
}
