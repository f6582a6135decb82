/*
 * Read-only record of favid, itemid, name, shopid and audit_rmbs_fmt, with getters and no setters
 * or derived values.
 */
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
	public String getName() {
		return name;
	}
	public String getShopid() {
		return shopid;
	}
	public String getAudit_rmbs_fmt() {
		return audit_rmbs_fmt;
	}
}
