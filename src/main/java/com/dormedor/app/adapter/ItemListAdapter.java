/*
 * Shows a product list whose rows carry an image, a name and a cached audit price, drawn in either
 * a grid layout or a list layout. The layout is picked at inflation time from a flag on the MyApp
 * application object, so the context must be an Activity whose application is MyApp. Count and
 * item lookups use the list given to the constructor, held by reference. Each row's views are
 * cached in a holder in the view tag and rebound on reuse.
 */
package com.dormedor.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormedor.app.MyApp;
import com.dormedor.app.R;
import com.dormedor.app.vo.ItemVo;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/*
 * 商品信息适配器 
 */
public class ItemListAdapter extends ArrayAdapter<ItemVo> {
	private Context _context;
	private LayoutInflater _inflater;
	private List<ItemVo> _itemList;

	public ItemListAdapter(Context context, int textViewResourceId,
			List<ItemVo> objects) {
		super(context, textViewResourceId);
		this._context = context;
		this._inflater = LayoutInflater.from(context);
		this._itemList = objects;
	}

	public int getCount() {
		return _itemList.size();
	}

	public ItemVo getItem(int position) {
		return _itemList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			// This cast throws ClassCastException if the adapter was built with a context that is
			// not an Activity, such as the application context.
			Activity _activity = (Activity) this._context;
			MyApp app = (MyApp) _activity.getApplication();
			// The layout is chosen only when a row is first inflated. Recycled rows keep the
			// layout they were built with, so after itemlist_layout_is_grid changes, the rows must
			// be rebuilt rather than reused. Both layouts must define the three ids looked up
			// below.
			if (app.itemlist_layout_is_grid) {
				view = _inflater.inflate(R.layout.item_goodsinfo_show_gird, null);
			} else {
				view = _inflater.inflate(R.layout.item_goodsinfo_show, null);
			}
			holder = new ViewHolder();
			holder.imgGoodsImg = (ImageView) view
					.findViewById(R.id.imgGoodsImg_item_goodsinfo_show);
			holder.tvGoodsName = (TextView) view
					.findViewById(R.id.tvGoodsName_item_goodsinfo_show);
			holder.tvGoodsPrice = (TextView) view
					.findViewById(R.id.tvGoodsPrice_item_goodsinfo_show);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		ItemVo goods = _itemList.get(position);
		holder.tvGoodsName.setText(goods.getName());
		holder.tvGoodsPrice.setText("¥: " + goods.getAudit_rmbs_cache_fmt());
		// The image view's own tag gets the same URL that display loads below; it is separate from
		// the row view's tag, which holds the ViewHolder. For shop 12 and item 345 the URL is
		// .../upload/item/12/345/read_1_middle.jpg.
		holder.imgGoodsImg
				.setTag("http://www.shop.example/upload/item/" + goods.getShopid()
						+ "/" + goods.getItemid() + "/read_1_middle.jpg");

		BitmapUtils bitmapUtils = new BitmapUtils(this._context);
		bitmapUtils.display(
				holder.imgGoodsImg,
				"http://www.shop.example/upload/item/" + goods.getShopid() + "/"
						+ goods.getItemid() + "/read_1_middle.jpg");
		return view;
	}

	/**
	 * Caches the three child views that both layouts must provide.
	 */
	private final class ViewHolder {
		public ImageView imgGoodsImg;
		public TextView tvGoodsName;
		public TextView tvGoodsPrice;
	}
}
