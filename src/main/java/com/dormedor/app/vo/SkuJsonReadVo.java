/*
 * Mutable holder for one item record and its variants: String scalars, an attr object, a list of
 * SkuVo variants and a String-to-String item_hot map. It holds every field of ItemVo plus the
 * extra ones, each with a getter and a setter and nothing else. No field is parsed, checked or
 * defaulted, so all of them, the collections included, are null until set. Callers must handle
 * null before iterating sku_list or reading item_hot.
 */
package com.dormedor.app.vo;

import java.util.List;
import java.util.Map;

public class SkuJsonReadVo {
	private String itemid;
	private String name;
	private String reply_level_1;
	private String reply_level_2;
	private String reply_level_3;
	private String shopid;
	private SkuJsonReadAttrVo attr;
	/**
	 * The setter stores the given list and the getter returns that same reference, so changes made
	 * through getSku_list show up in this object.
	 */
	private List<SkuVo> sku_list;
	/**
	 * A String rather than a boolean, so callers compare its text.
	 */
	private String is_hot;
	private String sells;
	/**
	 * Same for this map: the setter keeps the caller's map and the getter returns it uncopied.
	 */
	private Map<String,String> item_hot;
	/**
	 * The cache values come in pairs, a plain field and a _fmt field, stored as separate Strings
	 * with nothing linking them.
	 */
	private String audit_rmbs_cache;
	private String audit_rmbs_cache_fmt;
	private String market_rmbs_cache;
	private String market_rmbs_cache_fmt;
	
	public String getReply_level_3() {
		return reply_level_3;
	}
	public void setReply_level_3(String reply_level_3) {
		this.reply_level_3 = reply_level_3;
	}
	public String getAudit_rmbs_cache() {
		return audit_rmbs_cache;
	}
	public void setAudit_rmbs_cache(String audit_rmbs_cache) {
		this.audit_rmbs_cache = audit_rmbs_cache;
	}
	public String getReply_level_2() {
		return reply_level_2;
	}
	public void setReply_level_2(String reply_level_2) {
		this.reply_level_2 = reply_level_2;
	}
	public String getReply_level_1() {
		return reply_level_1;
	}
	public void setReply_level_1(String reply_level_1) {
		this.reply_level_1 = reply_level_1;
	}
	public String getMarket_rmbs_cache() {
		return market_rmbs_cache;
	}
	public void setMarket_rmbs_cache(String market_rmbs_cache) {
		this.market_rmbs_cache = market_rmbs_cache;
	}
	public SkuJsonReadAttrVo getAttr(){
		return attr;
	}
	
	public void setAttr(SkuJsonReadAttrVo attr){
		this.attr = attr;
	}
	public String getItemid() {
		return itemid;
	}
	public void setItemid(String itemid) {
		this.itemid = itemid;
	}
	public List<SkuVo> getSku_list() {
		return sku_list;
	}
	public void setSku_list(List<SkuVo> sku_list) {
		this.sku_list = sku_list;
	}
	public String getMarket_rmbs_cache_fmt() {
		return market_rmbs_cache_fmt;
	}
	public void setMarket_rmbs_cache_fmt(String market_rmbs_cache_fmt) {
		this.market_rmbs_cache_fmt = market_rmbs_cache_fmt;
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
	public String getIs_hot() {
		return is_hot;
	}
	public void setIs_hot(String is_hot) {
		this.is_hot = is_hot;
	}
	public String getSells() {
		return sells;
	}
	public void setSells(String sells) {
		this.sells = sells;
	}
	public String getAudit_rmbs_cache_fmt() {
		return audit_rmbs_cache_fmt;
	}
	public void setAudit_rmbs_cache_fmt(String audit_rmbs_cache_fmt) {
		this.audit_rmbs_cache_fmt = audit_rmbs_cache_fmt;
	}
	public Map<String, String> getItem_hot() {
		return item_hot;
	}
	public void setItem_hot(Map<String, String> item_hot) {
		this.item_hot = item_hot;
	}
	
}
