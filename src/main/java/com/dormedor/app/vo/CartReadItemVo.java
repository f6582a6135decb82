/*
 * Mutable holder of five String fields with plain getters and setters, the same fields CartVo
 * carries. Nothing is parsed, checked or defaulted, so every value stays a String and is null
 * until its setter runs.
 */
package com.dormedor.app.vo;

public class CartReadItemVo {
	private String skuid;
	private String num;
	private String valid;
	private String audit_rmbs;
	private String audit_rmbs_fmt;
	public String getSkuid() {
		return skuid;
	}
	public void setSkuid(String skuid) {
		this.skuid = skuid;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getValid() {
		return valid;
	}
	public void setValid(String valid) {
		this.valid = valid;
	}
	public String getAudit_rmbs() {
		return audit_rmbs;
	}
	public void setAudit_rmbs(String audit_rmbs) {
		this.audit_rmbs = audit_rmbs;
	}
	public String getAudit_rmbs_fmt() {
		return audit_rmbs_fmt;
	}
	public void setAudit_rmbs_fmt(String audit_rmbs_fmt) {
		this.audit_rmbs_fmt = audit_rmbs_fmt;
	}
	
	
}
