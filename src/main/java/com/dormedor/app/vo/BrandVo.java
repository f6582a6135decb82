/*
 * Read-only record of brandid, name, name_ko and logo, with getters and no setters.
 */
package com.dormedor.app.vo;

public class BrandVo {
	private String brandid;
	private String name;
	private String name_ko;
	private String logo;
	public String getBrandid() {
		return brandid;
	}
	public String getName() {
		return name;
	}
	public String getName_ko() {
		return name_ko;
	}
	public String getLogo() {
		return logo;
	}
}
