/*
 * Mutable holder shaped like HotVo minus its status, start-date and end-date fields. An IndexItem
 * nests inside it, and an IndexSku inside that, each with two fields. Every value is a String or a
 * nested holder and is null until set.
 */
package com.dormedor.app.vo;

public class ItemhotVo {
	private String itemid;
	private IndexItem item;
	private String img_url;
	private String discount_rate_fmt;

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public IndexItem getItem() {
		return item;
	}

	public void setItem(IndexItem item) {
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

	/**
	 * A non-static inner class, so constructing it directly needs an enclosing ItemhotVo, as in
	 * vo.new IndexItem().
	 */
	public class IndexItem {
		private String name;
		private IndexSku sku;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public IndexSku getSku() {
			return sku;
		}

		public void setSku(IndexSku sku) {
			this.sku = sku;
		}

	}

	/**
	 * Follows the same rule as IndexItem and is reached through IndexItem.getSku.
	 */
	public class IndexSku {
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
