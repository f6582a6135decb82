/*
 * Checkout screen. It lists the pending items from the shared app object and shows their total,
 * and on every resume it fetches the user's receiving addresses to pick one. Submitting posts the
 * item quantities, the chosen address and the message. On success it opens the details of the new
 * order and closes. The chosen address id lives in the app object while this screen is open and is
 * dropped in finish.
 */
package com.dormedor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dormedor.app.MyApp;
import com.dormedor.app.R;
import com.dormedor.app.adapter.OrderCSkuListAdapter;
import com.dormedor.app.tools.ApiTool;
import com.dormedor.app.tools.UserInfoTool;
import com.dormedor.app.vo.AddrVo;
import com.dormedor.app.vo.SimpleSkuVo;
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

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderConfirmActivity extends Activity {
	@ViewInject(R.id.order_c_listview)
	private ListView order_c_listview;
	@ViewInject(R.id.order_c_total_price)
	private TextView order_c_total_price;
	@ViewInject(R.id.order_c_addr)
	private View order_c_addr;
	@ViewInject(R.id.order_c_no_addr)
	private View order_c_no_addr;
	@ViewInject(R.id.order_c_name)
	private TextView order_c_name;
	@ViewInject(R.id.order_c_mobile)
	private TextView order_c_mobile;
	@ViewInject(R.id.order_c_addr_info)
	private TextView order_c_addr_info;
	@ViewInject(R.id.order_c_postcode)
	private TextView order_c_postcode;
	@ViewInject(R.id.order_c_message)
	private EditText order_c_message;

	private UserVo _user;
	private MyApp app;
	// 当前收货地址
	private AddrVo _addr;
	/**
	 * Always two decimals, e.g. 39.98 or 5.00.
	 */
	private DecimalFormat _df = new DecimalFormat("0.00");

	@OnClick(R.id.order_c_back)
	public void order_c_back(View v) {
		finish();
	}

	// 离开结算时清除所选收货地址 (返回, 系统返回, 订单创建后)
	@Override
	public void finish() {
		app.addrId = null;
		super.finish();
	}

	// 选择收货地址
	@OnClick(R.id.order_c_addr)
	public void order_c_addr(View v) {
		startActivity(new Intent(this, AddrListActivity.class));
	}

	// 新建收货地址
	@OnClick(R.id.order_c_no_addr)
	public void order_c_no_addr(View v) {
		Intent intent = new Intent(this, AddrEditActivity.class);
		intent.putExtra("recvid", "0");
		startActivity(intent);
	}

	// 提交订单
	@OnClick(R.id.order_c_footer_btn)
	public void order_c_footer_btn(View v) {
		// addr_read leaves _addr null when the list is empty, and it is also null before the first
		// load returns, so no order is sent without an address.
		if (_addr == null) {
			Toast.makeText(this, "请选择收货地址", Toast.LENGTH_SHORT).show();
			return;
		}
		// Builds a map of skuid to buy_num; a repeated skuid keeps the later quantity. Gson writes
		// it as a JSON object such as {"101":"2"}.
		Map<String, String> _skuMap = new HashMap<String, String>();
		for (SimpleSkuVo _sku : app.orderSkuList) {
			_skuMap.put(_sku.getSkuid(), _sku.getBuy_num());
		}
		HttpUtils http = ApiTool.getHttp();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "order_create");
		params.addBodyParameter("sku", ApiTool.getGson().toJson(_skuMap));
		params.addBodyParameter("recvid", _addr.getRecvid());
		params.addBodyParameter("message", order_c_message.getText().toString());
		params.addBodyParameter("www_token", _user.getWww_token());
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/app_v1.php", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A null from getMessage takes the error path and shows the response's message
				// field; otherwise the orderid is read from the returned text to open the new
				// order.
				String _msg = ApiTool.getMessage(responseInfo.result.toString());
				if (_msg == null) {
					Toast.makeText(OrderConfirmActivity.this, ApiTool.getAny(responseInfo.result.toString(), "message"), Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(OrderConfirmActivity.this, OrderDetailsActivity.class);
					intent.putExtra("orderid", ApiTool.getAny(_msg, "orderid"));
					startActivity(intent);
					// finish here also clears the remembered address id, since the order is
					// placed.
					finish();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(OrderConfirmActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);
		ViewUtils.inject(this);
		_user = UserInfoTool.getUser(this);
		app = (MyApp) getApplication();
		// app.orderSkuList must be set before this screen starts, because the list, the total and
		// submit all read it.
		order_c_listview.setAdapter(new OrderCSkuListAdapter(this, R.layout.order_c_sku_item, app.orderSkuList));
		// Total in hundredths: each buy_num times audit_rmbs, both parsed as integers (parseInt
		// throws on non-numeric text). E.g. 2 × 1999 + 1 × 500 = 4498, shown as ￥44.98.
		int _tmp_price = 0;
		for (SimpleSkuVo _sku : app.orderSkuList) {
			_tmp_price += Integer.parseInt(_sku.getBuy_num()) * Integer.parseInt(_sku.getAudit_rmbs());
		}
		order_c_total_price.setText("￥" + _df.format((float) _tmp_price / 100));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the address list or edit screen reloads the
		// addresses.
		addr_read();
	}

	/**
	 * 读取收货地址: addrId 对应的一个, 否则第一个
	 */
	private void addr_read() {
		HttpUtils http = ApiTool.getHttp();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "recv_addr_read");
		params.addBodyParameter("www_token", _user.getWww_token());
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/app_v1.php", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String _msg = ApiTool.getMessage(responseInfo.result.toString());
				Gson gson = ApiTool.getGson();
				Type _type = new TypeToken<List<AddrVo>>() {}.getType();
				// A null message gives a null list, which is handled like an empty one.
				List<AddrVo> _addrList = _msg == null ? null : gson.<List<AddrVo>>fromJson(_msg, _type);
				// Cleared first so an empty result leaves no earlier address for submit to use.
				_addr = null;
				if (_addrList == null || _addrList.size() == 0) {
					order_c_addr.setVisibility(View.GONE);
					order_c_no_addr.setVisibility(View.VISIBLE);
					return;
				}
				// Defaults to the first address, and the loop replaces it with the one whose
				// recvid equals app.addrId (the last one if repeated). equals against a null
				// addrId is false, so the first one stays.
				_addr = _addrList.get(0);
				for (AddrVo _tmp : _addrList) {
					if (_tmp.getRecvid().equals(app.addrId)) {
						_addr = _tmp;
					}
				}
				// Writing the id back makes the shown address the remembered choice for the next
				// resume.
				app.addrId = _addr.getRecvid();
				order_c_name.setText(_addr.getName());
				order_c_mobile.setText(_addr.getMobile());
				// pre is put in front of address to form the displayed line.
				order_c_addr_info.setText(_addr.getPre() + _addr.getAddress());
				order_c_postcode.setText(_addr.getPostcode());
				order_c_no_addr.setVisibility(View.GONE);
				order_c_addr.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(OrderConfirmActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
