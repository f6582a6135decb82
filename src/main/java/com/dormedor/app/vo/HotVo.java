/*
 * Mutable holder for one entry with nested data. HotVo holds a HotItem, which holds a HotSku with
 * two String fields. Every leaf value is a String, including end_date and the discount rate, so
 * any date or number handling falls to the caller, and every field is null until set.
 */
package com.dormedor.app.vo;

public class HotVo {
	private String human_status_name;
	private String start_date_fmt;
	private String itemid;
	private HotItem item;
	private String img_url;
	private String end_date;
	private String discount_rate_fmt;

	public String getStart_date_fmt() {
		return start_date_fmt;
	}

	public void setStart_date_fmt(String start_date_fmt) {
		this.start_date_fmt = start_date_fmt;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public HotItem getItem() {
		return item;
	}

	public void setItem(HotItem item) {
		this.item = item;
	}

	public String getItemid() {
		return itemid;
	}

	public void setItemid(String itemid) {
		this.itemid = itemid;
	}

	public String getDiscount_rate_fmt() {
		return discount_rate_fmt;
	}

	public void setDiscount_rate_fmt(String discount_rate_fmt) {
		this.discount_rate_fmt = discount_rate_fmt;
	}

	public String getHuman_status_name() {
		return human_status_name;
	}

	public void setHuman_status_name(String human_status_name) {
		this.human_status_name = human_status_name;
	}

	/**
	 * Returned as the raw String, with no parsing here.
	 */
	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	/**
	 * A non-static inner class, so creating one directly needs an enclosing instance, as in
	 * hotVo.new HotItem(), and each instance keeps a reference to that HotVo.
	 */
	public class HotItem {
		private String name;
		private HotSku sku;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public HotSku getSku() {
			return sku;
		}

		public void setSku(HotSku sku) {
			this.sku = sku;
		}

	}

	/**
	 * Also a non-static inner class, reached through HotItem.getSku; like HotItem, it needs an
	 * enclosing HotVo instance to be created.
	 */
	public class HotSku {
		private String discount_rmbs_fmt;
		private String market_rmbs_fmt;

		public String getDiscount_rmbs_fmt() {
			return discount_rmbs_fmt;
		}

		public void setDiscount_rmbs_fmt(String discount_rmbs_fmt) {
			this.discount_rmbs_fmt = discount_rmbs_fmt;
		}

		public String getMarket_rmbs_fmt() {
			return market_rmbs_fmt;
		}

		public void setMarket_rmbs_fmt(String market_rmbs_fmt) {
			this.market_rmbs_fmt = market_rmbs_fmt;
		}

	}
}
