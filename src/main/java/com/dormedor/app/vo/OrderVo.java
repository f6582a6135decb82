/*
 * One order as parsed by the detail screen with Gson. status decides whether cancelling is offered
 * (only "dealing"). sum_total_rmbs_fmt is shown after the currency sign exactly as given, and
 * sku_list feeds the item list. There are no setters.
 */
package com.dormedor.app.vo;

import java.util.List;

public class OrderVo {
	private String orderid;
	private String shopid;
	private String status;
	private String status_name;
	private String create_date_fmt;
	private String sum_total_rmbs_fmt;
	private String name;
	private String mobile;
	private String address;
	private String user_comment;
	private List<SimpleSkuVo> sku_list;
	public String getOrderid() {
		return orderid;
	}
	public String getShopid() {
		return shopid;
	}
	public String getStatus() {
		return status;
	}
	public String getStatus_name() {
		return status_name;
	}
	public String getCreate_date_fmt() {
		return create_date_fmt;
	}
	public String getSum_total_rmbs_fmt() {
		return sum_total_rmbs_fmt;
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
	public String getUser_comment() {
		return user_comment;
	}
	public List<SimpleSkuVo> getSku_list() {
		return sku_list;
	}
}
