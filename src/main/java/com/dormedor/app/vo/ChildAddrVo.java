/*
 * Mutable pair of addrid and name with plain getters and setters and no other logic.
 */
package com.dormedor.app.vo;

public class ChildAddrVo {
	private String addrid;
	private String name;
	public String getAddrid() {
		return addrid;
	}
	public void setAddrid(String addrid) {
		this.addrid = addrid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
