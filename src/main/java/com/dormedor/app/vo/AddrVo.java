/*
 * Receiving address as read by checkout. Checkout matches recvid against the remembered address id
 * and shows pre followed by address as the address line. It has getters only and no setters.
 */
package com.dormedor.app.vo;

public class AddrVo {
	private String recvid;
	private String name;
	private String mobile;
	private String address;
	private String postcode;
	private String pre;
	private String province;
	private String city;
	private String district;
	private String town;
	public String getRecvid() {
		return recvid;
	}
	public String getName() {
		return name;
	}
	public String getMobile() {
		return mobile;
	}
	public String getAddress() {
		return address;
	}
	public String getPostcode() {
		return postcode;
	}
	public String getPre() {
		return pre;
	}
	public String getProvince() {
		return province;
	}
	public String getCity() {
		return city;
	}
	public String getDistrict() {
		return district;
	}
	public String getTown() {
		return town;
	}
}
