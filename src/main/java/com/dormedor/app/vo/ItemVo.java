/*
 * Mutable holder of eight String fields with getters and setters only. It has no parsing,
 * validation or defaulting, so each field stays null until its setter runs. Each of these fields
 * also appears under the same name in SkuJsonReadVo, which adds more.
 */
package com.dormedor.app.vo;

public class ItemVo {
	private String itemid;
	private String name;
	private String shopid;
	private String reply_level_1;
	private String reply_level_2;
	private String reply_level_3;
	/**
	 * This field and the next are separate Strings; nothing here keeps them consistent with each
	 * other.
	 */
	private String audit_rmbs_cache;
	private String audit_rmbs_cache_fmt;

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

	public String getReply_level_1() {
		return reply_level_1;
	}

	public void setReply_level_1(String reply_level_1) {
		this.reply_level_1 = reply_level_1;
	}

	public String getReply_level_2() {
		return reply_level_2;
	}

	public void setReply_level_2(String reply_level_2) {
		this.reply_level_2 = reply_level_2;
	}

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

	public String getAudit_rmbs_cache_fmt() {
		return audit_rmbs_cache_fmt;
	}

	public void setAudit_rmbs_cache_fmt(String audit_rmbs_cache_fmt) {
		this.audit_rmbs_cache_fmt = audit_rmbs_cache_fmt;
	}
}
