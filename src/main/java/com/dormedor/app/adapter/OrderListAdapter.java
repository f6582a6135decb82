/*
 * Shows one row per order with its creation date, status, order id and total amount. The buy count
 * and the image shown in a row both come from the order's first SKU only. The order list passed to
 * the constructor is held by reference and answers count and item lookups. Rows are inflated once,
 * their six views are cached in a holder kept in the view tag, and reused rows are rebound from
 * the order at that position.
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
import com.dormedor.app.vo.OrderVo;
import com.dormedor.app.vo.SimpleSkuVo;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class OrderListAdapter extends ArrayAdapter<OrderVo> {
	private Context _context;
	private LayoutInflater _inflater;
	private List<OrderVo> _orderList;

	public OrderListAdapter(Context context, int textViewResourceId,
			List<OrderVo> objects) {
		super(context, textViewResourceId);
		this._context = context;
		this._inflater = LayoutInflater.from(context);
		this._orderList = objects;
	}

	public int getCount() {
		return _orderList.size();
	}

	public OrderVo getItem(int position) {
		return _orderList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = _inflater.inflate(R.layout.item_order, null);
			holder = new ViewHolder();

			holder._tv_item_order_create_date = (TextView) view
					.findViewById(R.id.tv_item_order_create_date);
			holder._tv_item_order_status = (TextView) view
					.findViewById(R.id.tv_item_order_status);
			holder._iv_item_order_img = (ImageView) view
					.findViewById(R.id.iv_item_order_img);
			holder._tv_item_order_orderid = (TextView) view
					.findViewById(R.id.tv_item_order_orderid);
			holder._tv_item_order_num = (TextView) view
					.findViewById(R.id.tv_item_order_num);
			holder._tv_item_order_price = (TextView) view
					.findViewById(R.id.tv_item_order_price);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		OrderVo _order = _orderList.get(position);

		holder._tv_item_order_create_date.setText("下单时间：" + _order.getCreate_date_fmt());
		holder._tv_item_order_status.setText(_order.getStatus_name());
		holder._tv_item_order_orderid.setText("订单编号：" + _order.getOrderid());
		// Only the first SKU is read, so each order needs at least one; an empty SKU list throws
		// IndexOutOfBoundsException here. An order with SKUs of 2 and 1 pieces shows "2件", not the
		// sum.
		holder._tv_item_order_num.setText(((SimpleSkuVo) _order.getSku_list().get(0)).getBuy_num() + "件");
		holder._tv_item_order_price.setText("订单金额：￥" + _order.getSum_total_rmbs_fmt());

		BitmapUtils bitmapUtils = new BitmapUtils(this._context);
		// The URL mixes the order's shop id with the first SKU's item id, so shop 12 and item 345
		// give .../upload/item/12/345/read_1_middle.jpg.
		bitmapUtils.display(
				holder._iv_item_order_img,
				"http://www.shop.example/upload/item/" + _order.getShopid() + "/"
						+ ((SimpleSkuVo) _order.getSku_list().get(0)).getItemid() + "/read_1_middle.jpg");

		return view;
	}

	/**
	 * Caches the row's six child views so reused rows skip findViewById.
	 */
	private final class ViewHolder {
		public ImageView _iv_item_order_img;
		public TextView _tv_item_order_orderid;
		public TextView _tv_item_order_create_date;
		public TextView _tv_item_order_status;
		public TextView _tv_item_order_num;
		public TextView _tv_item_order_price;
	}
}
