/*
 * Binds a list of favorites to list rows that each show a name, a price with a currency prefix and
 * a product image. The adapter keeps the list passed to its constructor and answers count and item
 * lookups from it, so later changes to that list show up once the adapter is refreshed. getView
 * inflates a row only when no recycled view is offered, caches its three child views in a holder
 * stored as the view's tag, and on reuse only rebinds the text and the image.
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
import com.dormedor.app.vo.FavoriteVo;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class FavorListAdapter extends ArrayAdapter<FavoriteVo> {
	private Context _context;
	private LayoutInflater _inflater;
	/**
	 * Held by reference to the caller's list, not copied; getCount, getItem and getView all read
	 * it.
	 */
	private List<FavoriteVo> _favorList;

	public FavorListAdapter(Context context, int textViewResourceId,
			List<FavoriteVo> objects) {
		super(context, textViewResourceId);
		this._context = context;
		this._inflater = LayoutInflater.from(context);
		this._favorList = objects;
	}

	public int getCount() {
		return _favorList.size();
	}

	public FavoriteVo getItem(int position) {
		return _favorList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = _inflater.inflate(R.layout.item_favor, null);
			holder = new ViewHolder();
			holder.imgGoodsImg = (ImageView) view.findViewById(R.id.img_favor);
			holder.tvGoodsName = (TextView) view.findViewById(R.id.name_favor);
			holder.tvGoodsPrice = (TextView) view
					.findViewById(R.id.price_favor);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		FavoriteVo _favor = _favorList.get(position);
		holder.tvGoodsName.setText(_favor.getName());
		holder.tvGoodsPrice.setText("¥:" + _favor.getAudit_rmbs_fmt());

		// The image URL is built from shop id and item id, so shop 12 and item 345 give
		// .../upload/item/12/345/read_1_middle.jpg.
		BitmapUtils bitmapUtils = new BitmapUtils(this._context);
		bitmapUtils.display(
				holder.imgGoodsImg,
				"http://www.shop.example/upload/item/" + _favor.getShopid()
						+ "/" + _favor.getItemid() + "/read_1_middle.jpg");

		return view;
	}

	/**
	 * Caches the row's child views so reused rows skip findViewById; any view handed back for
	 * reuse must carry this holder as its tag.
	 */
	private final class ViewHolder {
		public ImageView imgGoodsImg;
		public TextView tvGoodsName;
		public TextView tvGoodsPrice;
	}
}
