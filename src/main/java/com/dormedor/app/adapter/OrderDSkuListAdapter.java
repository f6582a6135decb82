/*
 * Renders the SKUs of an order as rows with a product image, the product name joined to the SKU
 * name, and the buy count prefixed with "x". The list given to the constructor is held by
 * reference and drives count and item lookups. Each row's views are cached in a holder in the view
 * tag, so reused rows are only rebound.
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
import com.dormedor.app.vo.SimpleSkuVo;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class OrderDSkuListAdapter extends ArrayAdapter<SimpleSkuVo> {
	private Context _context;
	private LayoutInflater _inflater;
	private List<SimpleSkuVo> _skuList;

	public OrderDSkuListAdapter(Context context, int textViewResourceId,
			List<SimpleSkuVo> objects) {
		super(context, textViewResourceId);
		this._context = context;
		this._inflater = LayoutInflater.from(context);
		this._skuList = objects;
	}

	public int getCount() {
		return _skuList.size();
	}

	public SimpleSkuVo getItem(int position) {
		return _skuList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = _inflater.inflate(R.layout.order_d_sku_item, null);
			holder = new ViewHolder();
			holder.order_d_item_img = (ImageView) view
					.findViewById(R.id.order_d_item_img);
			holder.order_d_item_name = (TextView) view
					.findViewById(R.id.order_d_item_name);
			holder.order_d_item_num = (TextView) view
					.findViewById(R.id.order_d_item_num);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		SimpleSkuVo _sku = _skuList.get(position);
		holder.order_d_item_name.setText(_sku.getName() + _sku.getSku_name());
		// A buy count of 3 shows as "x3".
		holder.order_d_item_num.setText("x" + _sku.getBuy_num());

		BitmapUtils bitmapUtils = new BitmapUtils(_context);
		// The image path comes from the SKU's shop and item ids: shop 12 and item 345 give
		// .../upload/item/12/345/read_1_middle.jpg.
		bitmapUtils.display(
				holder.order_d_item_img,
				"http://www.shop.example/upload/item/" + _sku.getShopid() + "/"
						+ _sku.getItemid() + "/read_1_middle.jpg");

		return view;
	}

	private final class ViewHolder {
		public ImageView order_d_item_img;
		public TextView order_d_item_name;
		public TextView order_d_item_num;
	}
}
