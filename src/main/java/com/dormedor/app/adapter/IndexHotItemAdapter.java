/*
 * Fills rows of hot items, each with an image, a discount rate followed by 折, and a discounted
 * price. The price is read through the entry's nested item and SKU. Count and item lookups come
 * from the list given to the constructor, which is held by reference. Rows are inflated once,
 * their views are cached in a holder kept in the view tag, and reused rows are only rebound.
 */
package com.dormedor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormedor.app.R;
import com.dormedor.app.vo.ItemhotVo;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class IndexHotItemAdapter extends ArrayAdapter<ItemhotVo> {
	private Context _context;
	private LayoutInflater _inflater;
	private List<ItemhotVo> item_hot_list;

	public IndexHotItemAdapter(Context context, int resource,
			List<ItemhotVo> _item_hot_list) {
		super(context, resource);
		this._context = context;
		this._inflater = LayoutInflater.from(context);
		this.item_hot_list = _item_hot_list;
	}

	public int getCount() {
		return item_hot_list.size();
	}

	public ItemhotVo getItem(int position) {
		return item_hot_list.get(position);
	}

	/**
	 * Ids are plain positions, so they are not stable when the list is reordered or changed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = _inflater.inflate(R.layout.main_hot_item, null);
			holder = new ViewHolder();
			holder.main_hot_item_img = (ImageView) view
					.findViewById(R.id.main_hot_item_img);
			holder.main_hot_item_shan_tag = (TextView) view
					.findViewById(R.id.main_hot_item_shan_tag);
			holder.main_hot_item_price = (TextView) view
					.findViewById(R.id.main_hot_item_price);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		ItemhotVo _item_hot = item_hot_list.get(position);
		BitmapUtils bitmapUtils = new BitmapUtils(_context);
		// The image URL is taken whole from the data object here, not built from shop and item
		// ids.
		bitmapUtils.display(holder.main_hot_item_img, _item_hot.getImg_url());

		holder.main_hot_item_shan_tag.setText(_item_hot.getDiscount_rate_fmt()
				+ "折");
		// Every entry needs a non-null getItem() and getSku(); if either is null, this line
		// throws.
		holder.main_hot_item_price.setText("￥"
				+ _item_hot.getItem().getSku().getDiscount_rmbs_fmt());

		return view;
	}

	public class ViewHolder {
		public ImageView main_hot_item_img;
		public TextView main_hot_item_shan_tag;
		public TextView main_hot_item_price;
	}
}
