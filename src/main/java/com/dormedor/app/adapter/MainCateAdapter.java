/*
 * Displays category tiles that hold only an image, taken from the "img" entry of each map in the
 * list. Each image address is normalised onto one host before loading. Rows are inflated once, and
 * the image view is cached in a holder kept in the view tag.
 */
package com.dormedor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.dormedor.app.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;
import java.util.Map;

public class MainCateAdapter extends ArrayAdapter<Map<String, String>> {
	private Context _context;
	private LayoutInflater _inflater;
	private List<Map<String, String>> cate_list;

	public MainCateAdapter(Context context, int resource,
			List<Map<String, String>> _cate_list) {
		super(context, resource);
		this._context = context;
		this._inflater = LayoutInflater.from(context);
		this.cate_list = _cate_list;
	}

	public int getCount() {
		return cate_list.size();
	}

	public Map<String, String> getItem(int position) {
		return cate_list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = _inflater.inflate(R.layout.item_main_cate, null);
			holder = new ViewHolder();
			holder.item_main_cate_img = (ImageView) view
					.findViewById(R.id.item_main_cate_img);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Map<String, String> _cate = cate_list.get(position);
		BitmapUtils bitmapUtils = new BitmapUtils(_context);
		bitmapUtils.display(
				holder.item_main_cate_img,
				"http://www.shop.example/"
						+ _cate.get("img").replace("http://www.shop.example/",
								""));
		return view;
	}

	public class ViewHolder {
		public ImageView item_main_cate_img;
	}
}
