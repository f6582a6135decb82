/*
 * Renders the SKUs of an order as rows showing a product image, the product name joined to the SKU
 * name, and the buy count followed by 件. The list passed to the constructor is held by reference
 * and answers count and item lookups. Rows are inflated once with their views cached in a holder
 * in the view tag, and reused rows are rebound.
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

public class OrderCSkuListAdapter extends ArrayAdapter<SimpleSkuVo> {
	private Context _context;
	private LayoutInflater _inflater;
	private List<SimpleSkuVo> _orderSkuList;

	public OrderCSkuListAdapter(Context context, int textViewResourceId,
			List<SimpleSkuVo> objects) {
		super(context, textViewResourceId);
		this._context = context;
		this._inflater = LayoutInflater.from(context);
		this._orderSkuList = objects;
	}

	public int getCount() {
		return _orderSkuList.size();
	}

	public SimpleSkuVo getItem(int position) {
		return _orderSkuList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = _inflater.inflate(R.layout.order_c_sku_item, null);
			holder = new ViewHolder();
			holder.order_c_item_img = (ImageView) view
					.findViewById(R.id.order_c_item_img);
			holder.order_c_item_name = (TextView) view
					.findViewById(R.id.order_c_item_name);
			holder.order_c_item_num = (TextView) view
					.findViewById(R.id.order_c_item_num);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		SimpleSkuVo _sku = _orderSkuList.get(position);

		BitmapUtils bitmapUtils = new BitmapUtils(_context);
		// The URL is built from the SKU's shop and item ids, e.g. shop 12 and item 345 give
		// .../upload/item/12/345/read_1_middle.jpg.
		bitmapUtils.display(
				holder.order_c_item_img,
				"http://www.shop.example/upload/item/" + _sku.getShopid() + "/"
						+ _sku.getItemid() + "/read_1_middle.jpg");

		// The names are joined with no separator, so "Shirt" and "Red L" show as "ShirtRed L".
		holder.order_c_item_name.setText(_sku.getName() + _sku.getSku_name());
		holder.order_c_item_num.setText(_sku.getBuy_num() + "件");

		return view;
	}

	private final class ViewHolder {
		public ImageView order_c_item_img;
		public TextView order_c_item_name;
		public TextView order_c_item_num;
	}
}
