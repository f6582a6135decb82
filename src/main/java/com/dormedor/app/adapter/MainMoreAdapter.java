/*
 * Lists extra products from plain string maps, showing the "img", "name" and "price" entries as an
 * image, a name and a ￥-prefixed price. The list given to the constructor is held by reference and
 * serves count and item lookups. Rows are inflated once, their three views are cached in a holder
 * in the view tag, and reused rows are only rebound.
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
import com.lidroid.xutils.BitmapUtils;

import java.util.List;
import java.util.Map;

public class MainMoreAdapter extends ArrayAdapter<Map<String, String>> {
	private Context _context;
	private LayoutInflater _inflater;
	private List<Map<String, String>> more_list;

	public MainMoreAdapter(Context context, int resource,
			List<Map<String, String>> _more_list) {
		super(context, resource);
		this._context = context;
		this._inflater = LayoutInflater.from(context);
		this.more_list = _more_list;
	}

	public int getCount() {
		return more_list.size();
	}

	public Map<String, String> getItem(int position) {
		return more_list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = _inflater.inflate(R.layout.item_main_more, null);
			holder = new ViewHolder();
			holder.item_main_more_img = (ImageView) view
					.findViewById(R.id.item_main_more_img);
			holder.item_main_more_name = (TextView) view
					.findViewById(R.id.item_main_more_name);
			holder.item_main_more_price = (TextView) view
					.findViewById(R.id.item_main_more_price);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Map<String, String> _more = more_list.get(position);
		BitmapUtils bitmapUtils = new BitmapUtils(_context);
		// The host is stripped and then prepended, so relative and absolute "img" values both load
		// from the same host. A map without "img" throws here.
		bitmapUtils.display(
				holder.item_main_more_img,
				"http://www.shop.example/"
						+ _more.get("img").replace("http://www.shop.example/",
								""));

		holder.item_main_more_name.setText(_more.get("name"));
		// String concatenation turns a missing "price" entry into the text "￥null".
		holder.item_main_more_price.setText("￥" + _more.get("price"));
		return view;
	}

	public class ViewHolder {
		public ImageView item_main_more_img;
		public TextView item_main_more_name;
		public TextView item_main_more_price;
	}
}
