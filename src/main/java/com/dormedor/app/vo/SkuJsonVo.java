/*
 * Read-only triple of name, optionid and value, exposed through getters only.
 */
package com.dormedor.app.vo;

public class SkuJsonVo {
	private String name;
	private String optionid;
	private String value;
	public String getName() {
		return name;
	}
	public String getOptionid() {
		return optionid;
	}
	public String getValue() {
		return value;
	}
}
