/*
 * Order detail screen. It loads one order by the orderid extra and fills in its fields and item
 * list. The bottom button shows only for orders whose status is "dealing" and posts a cancel. On
 * success it removes the order from the order list screen's list and reloads this order, so the
 * status and the button refresh.
 */
package com.dormedor.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormedor.app.R;
import com.dormedor.app.adapter.OrderDSkuListAdapter;
import com.dormedor.app.tools.ApiTool;
import com.dormedor.app.tools.UserInfoTool;
import com.dormedor.app.vo.OrderVo;
import com.dormedor.app.vo.UserVo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class OrderDetailsActivity extends Activity {
	@ViewInject(R.id.order_d_order_id)
	private TextView order_d_order_id;
	@ViewInject(R.id.order_d_order_status)
	private TextView order_d_order_status;
	@ViewInject(R.id.order_d_recv_name)
	private TextView order_d_recv_name;
	@ViewInject(R.id.order_d_recv_mobile)
	private TextView order_d_recv_mobile;
	@ViewInject(R.id.order_d_addr)
	private TextView order_d_addr;
	@ViewInject(R.id.order_d_sku_list)
	private ListView order_d_sku_list;
	@ViewInject(R.id.order_d_total_price)
	private TextView order_d_total_price;
	@ViewInject(R.id.order_d_user_comment)
	private TextView order_d_user_comment;
	@ViewInject(R.id.order_d_btn)
	private TextView order_d_btn;

	private UserVo _user;
	private String _orderid;

	@OnClick(R.id.order_d_back)
	public void order_d_back(View v) {
		finish();
	}

	// 取消订单
	@OnClick(R.id.order_d_btn)
	public void order_d_btn(View v) {
		HttpUtils http = ApiTool.getHttp();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "order_cancel");
		params.addBodyParameter("orderid", _orderid);
		params.addBodyParameter("www_token", _user.getWww_token());
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/app_v1.php", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The response's message field is shown whether or not the cancel succeeded.
				Toast.makeText(OrderDetailsActivity.this, ApiTool.getAny(responseInfo.result.toString(), "message"), Toast.LENGTH_SHORT).show();
				// A non-null getMessage takes the success path.
				if (ApiTool.getMessage(responseInfo.result.toString()) != null) {
					// 从我的订单列表中移除该订单
					MyOrderActivity _my = MyOrderActivity.myOrderActivity;
					// The checks cover the list screen not existing or not having loaded. Only the
					// first entry with this orderid is removed, and break stops the loop before
					// the shifted indexes are read.
					if (_my != null && _my._orderList != null) {
						for (int i = 0; i < _my._orderList.size(); i++) {
							if (_my._orderList.get(i).getOrderid().equals(_orderid)) {
								_my._orderList.remove(i);
								_my._orderAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
					// Reloading shows the new status and hides the button once the status is no
					// longer "dealing".
					order_read();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(OrderDetailsActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		ViewUtils.inject(this);
		_user = UserInfoTool.getUser(this);
		// getStringExtra gives null when the extra is absent; the value is sent as is in both
		// requests.
		_orderid = getIntent().getStringExtra("orderid");
		order_read();
	}

	private void order_read() {
		HttpUtils http = ApiTool.getHttp();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "order_read");
		params.addBodyParameter("orderid", _orderid);
		params.addBodyParameter("www_token", _user.getWww_token());
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/app_v1.php", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String _msg = ApiTool.getMessage(responseInfo.result.toString());
				// A null message takes the error path, shows the response's message field and
				// leaves the views as they were.
				if (_msg == null) {
					Toast.makeText(OrderDetailsActivity.this, ApiTool.getAny(responseInfo.result.toString(), "message"), Toast.LENGTH_SHORT).show();
					return;
				}
				OrderVo _order = ApiTool.getGson().fromJson(_msg, OrderVo.class);
				order_d_order_id.setText("订单编号：" + _order.getOrderid());
				order_d_order_status.setText(_order.getStatus_name());
				order_d_recv_name.setText(_order.getName());
				order_d_recv_mobile.setText(_order.getMobile());
				order_d_addr.setText(_order.getAddress());
				// A new adapter on each load replaces the previous rows.
				order_d_sku_list.setAdapter(new OrderDSkuListAdapter(OrderDetailsActivity.this, R.layout.order_d_sku_item, _order.getSku_list()));
				order_d_total_price.setText("￥" + _order.getSum_total_rmbs_fmt());
				order_d_user_comment.setText(_order.getUser_comment());
				// Calling equals on the constant gives GONE for a null status instead of throwing.
				order_d_btn.setVisibility("dealing".equals(_order.getStatus()) ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(OrderDetailsActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
