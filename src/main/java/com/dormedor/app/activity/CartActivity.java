/*
 * Shows the signed-in user's shopping cart, lets them select, delete and check out items, and
 * keeps the server cart in step with local edits. Loading takes two chained requests: cart_load
 * reads a skuid-to-CartVo map, then sku_list fetches product details for those skuids and joins
 * each product to its CartVo. skulist is the shared working list, and every handler recomputes the
 * shown total from it. Each item's selectStatus is -1 for unavailable, 0 for unselected and 1 for
 * selected. Every deletion ends by sending the remaining cart with cart_create, or by clearing it
 * with cart_delete when nothing is left.
 */
package com.dormedor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dormedor.app.MyApp;
import com.dormedor.app.R;
import com.dormedor.app.adapter.CartAdapter;
import com.dormedor.app.tools.ApiTool;
import com.dormedor.app.tools.UserInfoTool;
import com.dormedor.app.vo.CartVo;
import com.dormedor.app.vo.SimpleSkuVo;
import com.dormedor.app.vo.Sku_listVo;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartActivity extends Activity {

	@ViewInject(R.id.cart_nodata)
	private LinearLayout cart_nodata;
	@ViewInject(R.id.lv_cart_list)
	private SwipeMenuListView lv_cart_list;
	@ViewInject(R.id.cart_footer)
	private LinearLayout cart_footer;
	@ViewInject(R.id.cart_total_price)
	private TextView cart_total_price;
	@ViewInject(R.id.cart_all_select)
	private ImageView cart_all_select;
	@ViewInject(R.id.cart_btn)
	private TextView cart_btn;
	@ViewInject(R.id.cart_go_pay)
	private TextView cart_go_pay;

	// 用户信息
	private UserVo _user;

	// 购物车清单
	private Map<String, CartVo> cartMap;
	// 购物车商品信息清单
	private List<Sku_listVo> skulist;

	//Adapter
	private CartAdapter _cartAdapter;
	//DecimalFormat
	private DecimalFormat _df=new DecimalFormat("0.00");

	/**
	 * Built by cart_load as skuids each followed by a comma, so two items give "a,b," with a
	 * trailing comma; the code only ever appends to it.
	 */
	private String skuids = "";

	// 底部导航栏指针
	@ViewInject(R.id.llHome_item_home_footbar)
	private LinearLayout llHome_item_home_footbar;
	@ViewInject(R.id.llSearch_item_home_footbar)
	private LinearLayout llSearch_item_home_footbar;
	@ViewInject(R.id.llCate_item_home_footbar)
	private LinearLayout llCate_item_home_footbar;
	@ViewInject(R.id.llCart_item_home_footbar)
	private LinearLayout llCart_item_home_footbar;
	@ViewInject(R.id.llSelf_item_home_footbar)
	private LinearLayout llSelf_item_home_footbar;

	/**
	 * The empty-cart panel is also a link back to the home screen, and finish() drops the cart
	 * screen from the back stack.
	 */
	@OnClick(R.id.cart_nodata)
	public void cart_nodata(View v){
		startActivity(new Intent(CartActivity.this, MainActivity.class));
		finish();
	}
	/**
	 * 全选或全不选
	 * @param v
	 */
	@OnClick(R.id.cart_all_select)
	public void cart_all_select(View v){
		if(skulist == null || skulist.size() == 0){
			return;
		}
		// The view's tag holds the toggle state: "1" means everything is selected, so a click
		// clears all, and any other tag selects all. Items at -1 are skipped both ways, so
		// unavailable goods are never selected or counted.
		if(v.getTag().toString().equals("1")){
			//全不选
			for (Sku_listVo _sku : skulist) {
				if(_sku.getSelectStatus() == -1){
					continue;
				}
				_sku.setSelectStatus(0);
			}
			_cartAdapter.setSkulist(skulist);
			_cartAdapter.notifyDataSetChanged();
			v.setTag("0");
			v.setBackgroundResource(R.drawable.select);
			// With nothing selected the total must be zero, so no sum is needed.
			cart_total_price.setText("￥0.00");
		}else{
			//全选
			int _tmp_int = 0;
			for (Sku_listVo _sku : skulist) {
				if(_sku.getSelectStatus() == -1){
					continue;
				}
				_sku.setSelectStatus(1);
				// Prices are integers in hundredths: two of an item with audit_rmbs 1250 add 2500,
				// which shows as ￥25.00 after dividing by 100.
				_tmp_int += Integer.parseInt(_sku.getCartVo().getNum()) * Integer.parseInt(_sku.getAudit_rmbs());
			}
			_cartAdapter.setSkulist(skulist);
			_cartAdapter.notifyDataSetChanged();
			v.setTag("1");
			v.setBackgroundResource(R.drawable.selected);
			// The cast to float before dividing keeps the cents; integer division would turn 2550
			// into 25 instead of 25.50.
			cart_total_price.setText("￥" + _df.format((float) _tmp_int / 100));
		}
	}
	/**
	 * 去结算
	 * @param v
	 */
	@OnClick(R.id.cart_go_pay)
	public void cart_go_pay(View v){
		if(skulist == null || skulist.size() == 0){
			return;
		}
		// 如果购物车在编辑状态下,是删除购物车商品,而不是去结算
		if (!_cartAdapter.getNumSelectorIsShow()) {
			// 如果没有选择商品,则不可以提交订单
			MyApp app = (MyApp) getApplication();
			// The order is handed on through the application object, not the Intent, and a fresh
			// list replaces any earlier one on every press.
			app.orderSkuList = new ArrayList<SimpleSkuVo>();
			for (int i = 0; i < skulist.size(); i++) {
				Sku_listVo _tmpSku = skulist.get(i);
				if(_tmpSku.getSelectStatus() == 1){
					SimpleSkuVo _simpleSkuVo=new SimpleSkuVo();
					_simpleSkuVo.setAudit_rmbs(_tmpSku.getAudit_rmbs());
					_simpleSkuVo.setBuy_num(_tmpSku.getCartVo().getNum());
					_simpleSkuVo.setItemid(_tmpSku.getItemid());
					_simpleSkuVo.setName(_tmpSku.getName());
					_simpleSkuVo.setShopid(_tmpSku.getShopid());
					_simpleSkuVo.setSku_name(_tmpSku.getName_cache());
					_simpleSkuVo.setSkuid(_tmpSku.getSkuid());
					app.orderSkuList.add(_simpleSkuVo);
				}
			}
			// With nothing selected the list stays empty, so the screen stays where it is.
			if (app.orderSkuList.size() > 0) {
				// 跳转到订单确认界面
				Intent intent = new Intent(this, OrderConfirmActivity.class);
				startActivity(intent);
				finish();
			}
		} else {
			// In edit mode this button deletes instead: it keeps only items whose status is not 1,
			// so both unavailable (-1) and unselected (0) items remain.
			List<Sku_listVo> _skulist_tmp = new ArrayList<Sku_listVo>();
			for(int i=0;i<skulist.size();i++){
				if(skulist.get(i).getSelectStatus() != 1){
					_skulist_tmp.add(skulist.get(i));
				}
			}
			// skulist now points at a new list, so the adapter is given it explicitly before it
			// refreshes.
			skulist = _skulist_tmp;
			_cartAdapter.setSkulist(skulist);
			_cartAdapter.notifyDataSetChanged();
			// Every item left is unselected or unavailable, so the selected total is zero.
			cart_total_price.setText("￥0.00");
			// An empty cart is cleared on the server outright; otherwise the remaining list is
			// sent with cart_create.
			if(skulist.size() == 0){
				cart_nodata.setVisibility(LinearLayout.VISIBLE);
				lv_cart_list.setVisibility(LinearLayout.GONE);
				cart_footer.setVisibility(LinearLayout.GONE);
				cart_delete();
			}else{
				cart_create();
			}
		}
	}
	/**
	 * 样式切换状态
	 * @param v
	 */
	@OnClick(R.id.cart_btn)
	public void cart_btn(View v){
		if(skulist==null||skulist.size()==0){
			return ;
		}
		// numSelectorIsShow is the adapter's edit-mode flag. Leaving edit mode sends the current
		// list to the server, and entering it relabels the pay button as delete.
		if (_cartAdapter.getNumSelectorIsShow()) {
			cart_btn.setText("编辑");
			cart_go_pay.setText("去结算");
			_cartAdapter.setNumSelectorIsShow(false);
			// 需要重新创建一下购物车
			if(skulist.size() != 0){
				cart_create();
			}
		} else {
			cart_btn.setText("完成");
			cart_go_pay.setText("删  除");
			_cartAdapter.setNumSelectorIsShow(true);
		}
		// The refresh runs in both branches so the rows redraw for the new mode.
		_cartAdapter.notifyDataSetChanged();
	}

	/**
	 * Item单击事件
	 */
	private final AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes skulist directly because the adapter is built from the same list;
			// skulist stays null until sku_list succeeds.
			if (skulist != null) {
				//跳转到商品详情页
				Intent intent=new Intent(CartActivity.this,ItemReadActivity.class);
				intent.putExtra("itemid", skulist.get(position).getItemid());
				startActivity(intent);
			}
		}
	};

	// 底部导航栏跳转
	@OnClick(R.id.llHome_item_home_footbar)
	public void llHome_item_home_footbar(View v) {
		// overridePendingTransition must follow startActivity to take effect, and finish() stops
		// the footer screens from piling up on the back stack.
		startActivity(new Intent(CartActivity.this, MainActivity.class));
		overridePendingTransition(R.anim.no_anim_out, R.anim.no_anim_in);
		finish();
	}

	@OnClick(R.id.llSearch_item_home_footbar)
	public void llSearch_item_home_footbar(View v) {
		startActivity(new Intent(CartActivity.this, SearchActivity.class));
		overridePendingTransition(R.anim.no_anim_out, R.anim.no_anim_in);
		finish();
	}

	@OnClick(R.id.llCate_item_home_footbar)
	public void llCate_item_home_footbar(View v) {
		startActivity(new Intent(CartActivity.this, CateActivity.class));
		overridePendingTransition(R.anim.no_anim_out, R.anim.no_anim_in);
		finish();
	}

	@OnClick(R.id.llSelf_item_home_footbar)
	public void llSelf_item_home_footbar(View v) {
		startActivity(new Intent(CartActivity.this, SelfActivity.class));
		overridePendingTransition(R.anim.no_anim_out, R.anim.no_anim_in);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);
		// Injection must come after setContentView so the annotated views exist, and before
		// initWidget, which uses them.
		ViewUtils.inject(this);
		initWidget();
	}

	/**
	 * 初始化
	 */
	private void initWidget() {
		// 底部导航栏处理
		llHome_item_home_footbar.setSelected(false);
		llSearch_item_home_footbar.setSelected(false);
		llCate_item_home_footbar.setSelected(false);
		llCart_item_home_footbar.setSelected(true);
		llSelf_item_home_footbar.setSelected(false);

		// 判断是否登录
		if (UserInfoTool.isLogin(CartActivity.this)) {
			_user = UserInfoTool.getUser(CartActivity.this);
			// The call is asynchronous: skulist and the adapter stay null until its chained
			// sku_list call succeeds, which is why the click handlers check skulist first.
			cart_load();
			lv_cart_list.setOnItemClickListener(onItemClick);

			// 创建侧滑菜单项
			SwipeMenuCreator creator = new SwipeMenuCreator() {

				@Override
				public void create(SwipeMenu menu) {
					// Each row gets one red delete button of width 150.
					SwipeMenuItem deleteItem = new SwipeMenuItem(
							getApplicationContext());
					deleteItem.setBackground(new ColorDrawable(Color.RED));
					deleteItem.setWidth(150);
					deleteItem.setIcon(R.drawable.ic_delete);
					menu.addMenuItem(deleteItem);
				}
			};
			// 设置创建者
			lv_cart_list.setMenuCreator(creator);

			// 监听
			lv_cart_list
					.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(int position,
								SwipeMenu menu, int index) {
							// position is the row index and matches the skulist index. The total
							// is then recomputed from scratch over the remaining selected items.
							skulist.remove(position);
							_cartAdapter.setSkulist(skulist);
							_cartAdapter.notifyDataSetChanged();
							int _tmp_price = 0;
							for (Sku_listVo _sku : skulist) {
								if (_sku.getSelectStatus() == 1) {
									_tmp_price += Integer.parseInt(_sku.getCartVo().getNum()) * Integer.parseInt(_sku.getAudit_rmbs());
								}
							}
							cart_total_price.setText("￥" + _df.format((float) _tmp_price / 100));
							// 如果全部删除了,清空服务器购物车,并且提示购物车里没有商品
							if (skulist.size() == 0) {
								cart_nodata.setVisibility(LinearLayout.VISIBLE);
								lv_cart_list
										.setVisibility(LinearLayout.GONE);
								cart_footer.setVisibility(LinearLayout.GONE);
								cart_delete();
							} else {
								//和服务器同步一下
								cart_create();
							}
							return false;
						}
					});
		} else {
			cart_nodata.setVisibility(LinearLayout.VISIBLE);
			lv_cart_list.setVisibility(LinearLayout.GONE);
			cart_footer.setVisibility(LinearLayout.GONE);
		}
	}
	/**
	 * 清空购物车
	 */
	private void cart_delete(){
		// Clears the whole server cart. The success callback does nothing because the local state
		// has already been updated.
		HttpUtils http = ApiTool.getHttp();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "cart_delete");
		params.addBodyParameter("www_token", _user.getWww_token());
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/app_v1.php", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(CartActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 将当前购物车同步到服务器
	 */
	private void cart_create(){
		// Builds a skuid-to-quantity map such as {"12":"2","15":"1"} and sends it as one JSON
		// string, so the server gets the full local list in a single request. A repeated skuid
		// collapses to one entry.
		Map<String, String> _tmpMap=new HashMap<String, String>();
		for(int i=0;i<skulist.size();i++){
			_tmpMap.put(skulist.get(i).getSkuid(), skulist.get(i).getCartVo().getNum()+"");
		}
		Gson gson = ApiTool.getGson();
		String _tmpStr = gson.toJson(_tmpMap);
		HttpUtils http = ApiTool.getHttp();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "cart_create");
		params.addBodyParameter("cart", _tmpStr);
		params.addBodyParameter("www_token", _user.getWww_token());
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/app_v1.php", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(CartActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 加载购物车
	 */
	private void cart_load() {
		HttpUtils http = ApiTool.getHttp();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "cart_read");
		params.addBodyParameter("www_token", _user.getWww_token());

		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/app_v1.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// getMessage gives the payload or null, and null is treated as an empty
						// cart.
						String _msg = ApiTool.getMessage(responseInfo.result
								.toString());
						if (_msg != null) {
							Gson gson = ApiTool.getGson();
							Type _type = new TypeToken<Map<String, CartVo>>() {
							}.getType();
							cartMap = gson.fromJson(_msg, _type);
							cart_nodata.setVisibility(LinearLayout.GONE);
							lv_cart_list.setVisibility(LinearLayout.VISIBLE);
							//使用EntrySet获得对应的skuid,以便于后续获得商品信息
							for (Map.Entry<String, CartVo> m : cartMap.entrySet()) {
								// The map keys are not used here; the skuid is taken from each
								// CartVo. sku_list later looks each CartVo up in cartMap by skuid,
								// so the keys must equal those skuids.
								skuids+=m.getValue().getSkuid()+",";
							}
							//加载列表数据
							sku_list();
						} else {
							cart_nodata.setVisibility(LinearLayout.VISIBLE);
							lv_cart_list.setVisibility(LinearLayout.GONE);
							cart_footer.setVisibility(LinearLayout.GONE);
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(CartActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 根据购物车中的skuids查询商品信息
	 */
	private void sku_list() {
		HttpUtils http = ApiTool.getHttp();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "sku_list");
		params.addBodyParameter("skuids", skuids);
		http.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/api/app_v1.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String _msg = ApiTool.getMessage(responseInfo.result
								.toString());
						if (_msg == null) {
							// A null payload means the server reported an error: its message field
							// is shown and no list is built.
							Toast.makeText(CartActivity.this, ApiTool.getAny(responseInfo.result.toString(), "message"), Toast.LENGTH_SHORT).show();
							return;
						}
						Gson gson = ApiTool.getGson();
						Type _type = new TypeToken<List<Sku_listVo>>() {
						}.getType();
						skulist = gson.fromJson(_msg, _type);
						int _tmp_price=0,_tmp_int;
						for (int i = 0; i < skulist.size(); i++) {
							// Joins each product to its cart row through its skuid.
							skulist.get(i).setCartVo(cartMap.get(skulist.get(i).getSkuid()));
							//如果商品为无效商品,重新设定selectStatus
							if(skulist.get(i).getCartVo().getValid().equals("0") || 
									Integer.parseInt(skulist.get(i).getPlat_0_stocks()) <= 0){
								// Invalid cart rows and products with no stock are marked -1 and
								// left out of the total; all other items start out selected.
								skulist.get(i).setSelectStatus(-1);
							}else{
								skulist.get(i).setSelectStatus(1);
								_tmp_int=Integer.parseInt(skulist.get(i).getCartVo().getNum());
								_tmp_price += _tmp_int * Integer.parseInt(skulist.get(i).getAudit_rmbs());
							}
						}
						//总金额显示
						cart_total_price.setText("￥" + _df.format((float) _tmp_price / 100));
						// The adapter is created only here, after both requests succeed. The other
						// handlers rely on it being non-null once skulist is set.
						_cartAdapter = new CartAdapter(CartActivity.this, R.layout.item_cart, skulist);
						//Adapter中埋下回调函数
						_cartAdapter.setAdapterCallback(new CartAdapter.AdapterCallBackNum() {
							@Override
							public void AdapterCallBack(List<Sku_listVo> _skuList) {
								//将操作完对象区重新给Activity
								skulist = _skuList;
								int _tmp_price = 0;
								boolean _is_all_select = true;
								//循环整个购物车,查看是否选中,以及选中多少价格
								for (Sku_listVo _sku : skulist) {
									if(_sku.getSelectStatus() == 1){
										_tmp_price += Integer.parseInt(_sku.getCartVo().getNum()) * Integer.parseInt(_sku.getAudit_rmbs());
									}else if(_sku.getSelectStatus() == 0){
										// Only a 0 item breaks the all-selected state; -1 items
										// are ignored, so a cart holding only unavailable items
										// counts as all selected.
										_is_all_select = false;
									}
								}
								//根据是否全部选中,来设定selectAll的tag及样式
								if(_is_all_select){
									// Keeps the tag in step with cart_all_select, which reads "1"
									// as all selected.
									cart_all_select.setTag("1");
									cart_all_select.setBackgroundResource(R.drawable.selected);
								}else{
									cart_all_select.setTag("0");
									cart_all_select.setBackgroundResource(R.drawable.select);
								}
								//刷新总额
								cart_total_price.setText("￥" + _df.format((float) _tmp_price / 100));
							}
						});
						// 设置列表适配器
						lv_cart_list.setAdapter(_cartAdapter);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// After a failure, skulist and the adapter stay null, so the list stays
						// blank and the footer handlers return early.
						Toast.makeText(CartActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
