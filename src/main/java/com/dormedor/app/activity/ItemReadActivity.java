/*
 * Shows one product's detail screen and lets a signed-in user buy it now, add it to the cart or
 * toggle it as a favorite. onCreate injects the views and starts three independent POST requests:
 * the item itself, and, when logged in, the favorite list and the cart. The item callback parses
 * the SKU data and only then builds the bottom dialog, the SKU selectors and the quantity stepper.
 * The buy and add buttons stay inert until that dialog exists. The chosen SKU combination is kept
 * in the application object's skuMap and resolved against the item's SKU list each time a selector
 * changes. The confirm button either hands a single-SKU order list to the order screen or posts
 * the merged cart back to the server.
 */
package com.dormedor.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dormedor.app.MyApp;
import com.dormedor.app.R;
import com.dormedor.app.tools.ApiTool;
import com.dormedor.app.tools.SkuTool;
import com.dormedor.app.tools.UserInfoTool;
import com.dormedor.app.view.NumSelectView;
import com.dormedor.app.view.SkuSelector;
import com.dormedor.app.view.SkuView;
import com.dormedor.app.view.TimerView;
import com.dormedor.app.vo.CartReadItemVo;
import com.dormedor.app.vo.FavoriteVo;
import com.dormedor.app.vo.SimpleSkuVo;
import com.dormedor.app.vo.SkuJsonReadVo;
import com.dormedor.app.vo.SkuVo;
import com.dormedor.app.vo.UserVo;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ItemReadActivity extends Activity {
	// 商品ID
	private String _itemid;
	/**
	 * Hidden by default; made visible and started by initWidgets only for hot items whose end date
	 * parses as a number.
	 */
	@ViewInject(R.id.item_read_timerview)
	private TimerView item_read_timerview;
	@ViewInject(R.id.hot_icon)
	private ImageView hot_icon;
	// 功能控件面板
	private LinearLayout _ll_sku;
	/**
	 * These dialog widgets are assigned only in initDialog, so they stay null until the item
	 * request has succeeded.
	 */
	private LinearLayout _ll_num_select;
	private TextView tv_item_read_sku_title;
	private ImageView iv_item_read_sku_img;
	private TextView iv_item_read_sku_item_title;
	private TextView tv_item_read_sku_attr;
	private TextView tv_item_read_sku_price;
	private TextView _tv_item_read_plat_0_stocks;

	/*
	 * 商品数据
	 */
	// 商品标题
	@ViewInject(R.id.tv_item_read_name)
	private TextView _item_read_name;
	// 商品现价
	@ViewInject(R.id.item_read_audit)
	private TextView _item_read_audit;
	// 商品市价
	@ViewInject(R.id.tv_item_read_market)
	private TextView _item_read_market;
	// 销量
	@ViewInject(R.id.tv_item_read_sells)
	private TextView _item_read_sells;
	// 商品KR码
	@ViewInject(R.id.tv_item_read_itemcode)
	private TextView _item_read_itemcode;
	// 商品展示图
	@ViewInject(R.id.iv_item_read_img_read)
	private ImageView _item_read_img_read;

	// 购物车中的商品数
	@ViewInject(R.id.iv_cart_num)
	private TextView _iv_cart_num;

	/*
	 * SKU选择器相关
	 */
	// 数量选择器
	private NumSelectView numShow;
	// 商品数据
	public SkuJsonReadVo _item = new SkuJsonReadVo();
	// 当前选择的SKU
	private SkuVo currentSku;

	// 对话框是否已初始化。
	private boolean dialogInit = false;
	// 加入购物车的列表
	private Map<String, CartReadItemVo> _cart = new HashMap<String, CartReadItemVo>();
	/**
	 * Read once in onCreate; its token is sent with every cart and favorite request, which init
	 * only starts when the user is logged in.
	 */
	private UserVo _user;
	private Dialog dialog;
	private LayoutInflater inflater;
	private RelativeLayout dialog_sku_selector;

	/**
	 * Passes the same item id on to the message screen so it can load that item's messages.
	 */
	@OnClick(R.id.item_read_message)
	public void iv_message_back(View view) {
		Intent intent = new Intent(this, ItemMessageActivity.class);
		intent.putExtra("itemid", _itemid);
		this.startActivity(intent);
	}

	@OnClick(R.id.iv_cart_bg)
	public void iv_cart_bg(View view) {
		Intent intent = new Intent(this, CartActivity.class);
		this.startActivity(intent);
	}

	@OnClick(R.id.imgBack_goodsinfo_detail)
	public void imgBack_goodsinfo_detail(View view) {
		finish();
	}

	@OnClick(R.id.tv_item_read_btn_buy)
	public void tv_item_read_btn_buy(View view) {
		// dialogInit becomes true only at the end of initDialog, so taps before the item has
		// loaded do nothing instead of touching a null dialog.
		if (dialogInit) {
			if (!UserInfoTool.isLogin(this)) {
				Intent intent = new Intent(this, LoginActivity.class);
				this.startActivity(intent);
			} else {
				tv_item_read_sku_title.setText("立即购买");
				// is_buy selects the branch taken by the dialog's confirm button: true goes to
				// order confirmation.
				is_buy = true;
				dialog.show();
			}
		}
	}

	@OnClick(R.id.tv_item_read_btn_add)
	public void tv_item_read_btn_add(View view) {
		if (dialogInit) {
			if (!UserInfoTool.isLogin(this)) {
				Intent intent = new Intent(this, LoginActivity.class);
				this.startActivity(intent);
			} else {
				tv_item_read_sku_title.setText("加入购物车");
				// Same dialog as buy-now; only the title and is_buy differ, so confirm takes the
				// cart branch.
				is_buy = false;
				dialog.show();
			}
		}
	}

	// 收藏
	@ViewInject(R.id.iv_item_favor)
	private ImageView iv_item_favor;

	@OnClick(R.id.iv_item_favor)
	public void iv_item_favor(View view) {
		if (!UserInfoTool.isLogin(this)) {
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
		} else {
			// is_favor reflects the last favorite list fetched by loadFavor; both branches end by
			// reloading that list, which updates the icon.
			if (is_favor) {
				this.favoriteCancel();
			} else {
				this.createFavor();
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_item_read);
		// Injection must follow setContentView so the annotated fields and OnClick handlers can be
		// bound to views that now exist.
		ViewUtils.inject(this);
		_itemid = this.getIntent().getStringExtra("itemid");
		_user = UserInfoTool.getUser(this);
		this.init();
	}

	private void init() {
		// The item, favorite and cart requests are not chained, so their callbacks may arrive in
		// any order.
		loadItem();
		if (UserInfoTool.isLogin(this)) {
			loadFavor();
			loadCart();
		}

	}

	private void loadCart() {
		final HttpUtils http = ApiTool.getHttp();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "cart_read");
		params.addBodyParameter("www_token", _user.getWww_token());
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/app_v1.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String Str = ApiTool.getMessage(responseInfo.result
								.toString());
						// A null message is treated as an empty cart and shows a count of 0.
						if (Str == null) {
							_iv_cart_num.setText("0");
						} else {
							Gson gson = ApiTool.getGson();
							Type _type = new TypeToken<Map<String, CartReadItemVo>>() {
							}.getType();
							// Replaces the local cart map wholesale, so later add-to-cart merges
							// into what the server returned rather than into an empty map.
							_cart = gson.fromJson(Str, _type);
							// 现在购物车获取列表到了，取个数
							_iv_cart_num.setText(_cart.size() + "");
						}
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error,
							String msg) {
						_iv_cart_num.setText("0");
					}
				});
	}

	public void loadItem() {
		final HttpUtils http = ApiTool.getHttp();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "sku_json_read");
		params.addBodyParameter("itemid", _itemid);
		http.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/api/app_v1.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The two branches depend on the boolean that ApiTool.isError returns for
						// this response: one closes the screen with a toast, the other parses the
						// item.
						Boolean is_error = ApiTool.isError(responseInfo.result
								.toString());
						if (!is_error) {
							Toast.makeText(ItemReadActivity.this, "商品不存在或已下架",
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							// Every "[]" in the payload becomes null before parsing. For example,
							// "attr":[] turns into "attr":null, so a field the server sends as an
							// empty array reads as null instead of failing to map onto an object
							// type. initSkuWidgets relies on that null.
							String Str = ApiTool.getMessage(
									responseInfo.result.toString()).replace(
									"[]", "null");
							Gson gson = ApiTool.getGson();
							_item = gson.fromJson(Str, SkuJsonReadVo.class);
							MyApp app = (MyApp) ItemReadActivity.this
									.getApplication();
							// Stores the parsed item on the application object as well as in
							// _item.
							app.setItem(_item);
							// Widgets are built only after a successful parse; every failure path
							// finishes the activity instead.
							initWidgets();
						}
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error,
							String msg) {
						Toast.makeText(ItemReadActivity.this, "商品不存在或已下架",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				});
	}

	/*
	 * 创建对话框，初始化控件
	 */
	private void initWidgets() {
		// Must run first, because the SKU and quantity code below writes into views that
		// initDialog looks up.
		this.initDialog();
		_item_read_name.setText(_item.getName());
		// Until a SKU is chosen, the headline price comes from the first SKU, so this expects a
		// non-empty SKU list.
		_item_read_audit.setText("￥" + _item.getSku_list().get(0).getAudit_rmbs_fmt());
		_item_read_market.setText("￥" + _item.getMarket_rmbs_cache_fmt());
		// Both flags are set together so the market price is drawn struck through and antialiased.
		_item_read_market.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		_item_read_sells.setText(_item.getSells());
		// Item code is shop id, "KR" and item id. Shop 12, item 345 gives "12KR345"; choosing a
		// SKU later appends "-" and the SKU id.
		_item_read_itemcode.setText(_item.getShopid() + "KR" + _item.getItemid());
		BitmapUtils bitmapUtils = ApiTool.getImg(this);
		bitmapUtils.display(_item_read_img_read, "http://www.shop.example/upload/item/"
				+ _item.getShopid() + "/" + _item.getItemid() + "/read_1_big.jpg");
		if (_item.getIs_hot().equals("1")) {
			hot_icon.setVisibility(View.VISIBLE);
			try {
				// A missing or non-numeric end_date throws NumberFormatException, which is
				// swallowed: the hot icon stays visible but the timer stays hidden.
				long endDate = Long.parseLong(_item.getItem_hot().get(
						"end_date"));
				item_read_timerview.setVisibility(View.VISIBLE);// 显示计时部件
				item_read_timerview.hideImg();
				item_read_timerview.setColor(Color.RED);
				item_read_timerview.start(endDate);
			} catch (NumberFormatException nfe) {
			}
		}
		// 初始化选择器部分，如果有多个规格
		this.initSkuWidgets();
		MyApp app = (MyApp) this.getApplication();
		// 指定规格
		currentSku = null;
		// The initial SKU is whatever SkuTool.skuGet resolves from the application-wide skuMap
		// against this item's SKU list; the methods below read currentSku.
		currentSku = SkuTool.skuGet(app.skuMap, _item.getSku_list());
		// 初始化对话框部分，右侧数字输入框
		this.displaySelectedAttr();
		this.initNumericStepView();
		iv_item_read_sku_item_title.setText(_item.getName());
		tv_item_read_sku_price.setText("￥" + currentSku.getAudit_rmbs_fmt());
		_tv_item_read_plat_0_stocks.setText("(库存 " + currentSku.getPlat_0_stocks()
				+ " 件)");
		bitmapUtils.display(iv_item_read_sku_img, "http://www.shop.example/upload/item/"
				+ _item.getShopid() + "/" + _item.getItemid() + "/read_1_big.jpg");
	}

	/**
	 * Joins each attribute value followed by a space. Values "Red" and "XL" give the prefix plus
	 * "Red XL ". A SKU without sku_json clears the label.
	 */
	private void displaySelectedAttr() {
		if (currentSku.getSku_json() != null) {
			String attrName = "已选择  ";
			for (int i = 0; i < currentSku.getSku_json().size(); i++) {
				attrName += currentSku.getSku_json().get(i).getValue() + " ";
			}
			tv_item_read_sku_attr.setText(attrName);
		} else {
			tv_item_read_sku_attr.setText("");
		}

	}

	private void initDialog() {
		// Built once per successful item load; the fields below are all looked up from this
		// inflated layout.
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		inflater = LayoutInflater.from(this);
		dialog_sku_selector = (RelativeLayout) inflater.inflate(
				R.layout.dialog_sku_selector, null);
		dialog.setContentView(dialog_sku_selector);

		WindowManager windowManager = this.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		Window window = dialog.getWindow();
		android.view.WindowManager.LayoutParams lp = dialog.getWindow()
				.getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		// Full screen width and 70% of screen height, e.g. a 1920-pixel-high display gives 1344.
		// initSkuWidgets lowers this to 50% for items without attributes.
		lp.height = (int) (display.getHeight() * 0.7); // 设置高度
		// Clearing the decor padding lets the panel reach the screen edges; with bottom gravity it
		// reads as a bottom sheet.
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.dialogWindowAnim);
		_ll_sku = (LinearLayout) dialog_sku_selector.findViewById(R.id.ll_sku);
		_ll_num_select = (LinearLayout) dialog_sku_selector
				.findViewById(R.id.ll_num_select);
		tv_item_read_sku_title = (TextView) dialog_sku_selector
				.findViewById(R.id.tv_item_read_sku_title);
		iv_item_read_sku_img = (ImageView) dialog_sku_selector
				.findViewById(R.id.iv_item_read_sku_img);
		iv_item_read_sku_item_title = (TextView) dialog_sku_selector
				.findViewById(R.id.iv_item_read_sku_item_title);
		tv_item_read_sku_attr = (TextView) dialog_sku_selector
				.findViewById(R.id.tv_item_read_sku_attr);
		tv_item_read_sku_price = (TextView) dialog_sku_selector
				.findViewById(R.id.tv_item_read_sku_price);
		_tv_item_read_plat_0_stocks = (TextView) dialog_sku_selector
				.findViewById(R.id.tv_item_read_plat_0_stocks);

		// 设置监听事件
		dialog_sku_selector.findViewById(R.id.iv_item_read_sku_close)
				.setOnClickListener(view_onClick);
		dialog_sku_selector.findViewById(R.id.tv_item_read_btn_confirm)
				.setOnClickListener(view_onClick);

		dialogInit = true;
	}

	// 数量选择器
	private void initNumericStepView() {
		// Called once per item load from initWidgets; each call adds another stepper to
		// _ll_num_select.
		numShow = new NumSelectView(this);

		// Stock "5" gives a range of 1..5 starting at 1. Stock "0" gives 0..0, so confirm later
		// reports insufficient stock instead of sending zero items.
		int _minNum = 0;
		if (Integer.parseInt(currentSku.getPlat_0_stocks()) > 0) {
			_minNum = 1;
		}

		numShow.set_minValue(_minNum);
		numShow.set_maxValue(Integer.parseInt(currentSku.getPlat_0_stocks()));
		numShow.set_currentValue(_minNum);
		_ll_num_select.addView(numShow);

		numShow._etNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text counts as 0 and unparseable text falls back to the minimum, then the
				// value is clamped. With range 1..5, typing "9" sets 5 and clearing the field sets
				// 1.
				String ss = s.toString();
				if (ss.equals("")) {
					ss = "0";
				}
				int _tmpCurrentValue = numShow.get_minValue();
				try {
					_tmpCurrentValue = Integer.parseInt(ss);
				} catch (NumberFormatException nfe) {

				}

				if (_tmpCurrentValue > numShow.get_maxValue()) {
					numShow.set_currentValue(numShow.get_maxValue());
				} else if (_tmpCurrentValue < numShow.get_minValue()) {
					numShow.set_currentValue(numShow.get_minValue());
				}

			}
		});
	}

	/**
	 * One listener serves both the dialog's close icon and its confirm button, dispatched on view
	 * id.
	 */
	private final View.OnClickListener view_onClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.iv_item_read_sku_close:

				dialog.dismiss();
				break;
			case R.id.tv_item_read_btn_confirm:
				// 检查数据
				if (numShow.get_currentValue() <= 0) {
					if (Integer.parseInt(currentSku.getPlat_0_stocks()) > 0) {
						Toast.makeText(ItemReadActivity.this, "请选择商品数量",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ItemReadActivity.this, "库存不足",
								Toast.LENGTH_SHORT).show();
					}
					break;
				} else if (numShow.get_currentValue() > Integer
						.parseInt(currentSku.getPlat_0_stocks())) {
					Toast.makeText(ItemReadActivity.this, "库存不足",
							Toast.LENGTH_SHORT).show();
					break;
				}
				// Dismissed only after validation passes, so an invalid quantity leaves the dialog
				// up for correction.
				dialog.dismiss();
				if (is_buy) {
					// 直接购买
					MyApp app = (MyApp) getApplication();
					// A fresh list is created, so the order screen sees only this one SKU and none
					// left from an earlier purchase.
					app.orderSkuList = new ArrayList<SimpleSkuVo>();
					SimpleSkuVo _simpleSkuVo = new SimpleSkuVo();
					_simpleSkuVo.setAudit_rmbs(currentSku.getAudit_rmbs());
					_simpleSkuVo.setBuy_num(numShow.get_currentValue() + "");
					_simpleSkuVo.setItemid(_item.getItemid());
					_simpleSkuVo.setName(_item.getName());
					_simpleSkuVo.setShopid(_item.getShopid());
					// Built the same way as the "selected" label: each attribute value followed by
					// a space, empty when the SKU has no sku_json.
					String _sku_name = "";
					if (currentSku.getSku_json() != null) {
						for (int i = 0; i < currentSku.getSku_json().size(); i++) {
							_sku_name += currentSku.getSku_json().get(i)
									.getValue()
									+ " ";
						}

					}
					_simpleSkuVo.setSku_name(_sku_name);
					_simpleSkuVo.setSkuid(currentSku.getSkuid());
					app.orderSkuList.add(_simpleSkuVo);
					Intent intent = new Intent(ItemReadActivity.this,
							OrderConfirmActivity.class);
					startActivity(intent);
				} else {
					// 加入购物车，添加成功后，更新购物车数量

					Map<String, String> cartTmp = new HashMap<String, String>();
					CartReadItemVo _tmpCart = new CartReadItemVo();
					_tmpCart.setSkuid(currentSku.getSkuid());
					_tmpCart.setNum(numShow.get_currentValue() + "");
					// put overwrites any entry with the same SKU id, so the chosen quantity
					// replaces the cart's quantity instead of adding to it. With SKU 7 at 2 in the
					// cart, choosing 3 sends 3.
					_cart.put(currentSku.getSkuid() + "", _tmpCart);

					// The whole cart is sent as one JSON object of SKU id to quantity string, e.g.
					// {"7":"3","9":"1"}, not just the new line.
					for (Map.Entry<String, CartReadItemVo> i : _cart.entrySet()) {
						cartTmp.put(i.getValue().getSkuid(), i.getValue()
								.getNum());
					}

					Gson gson = ApiTool.getGson();
					String cartStr = gson.toJson(cartTmp);

					// 加入到服务器端
					final HttpUtils http = ApiTool.getHttp();
					RequestParams params = new RequestParams();
					params.addBodyParameter("action", "cart_create");
					params.addBodyParameter("cart", cartStr);
					params.addBodyParameter("www_token",
							_user.getWww_token());
					http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/app_v1.php",
							params, new RequestCallBack<String>() {
								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									// The response body is not inspected; the badge shows the
									// local map's size, which already includes the new SKU.
									_iv_cart_num.setText(_cart.size() + "");
									Toast.makeText(ItemReadActivity.this,
											"添加购物车成功.", Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onFailure(
										com.lidroid.xutils.exception.HttpException error,
										String msg) {
									Toast.makeText(ItemReadActivity.this,
											"请检查网络", Toast.LENGTH_SHORT).show();
								}
							});

				}

				break;
			default:
				break;
			}
		}
	};

	private void initSkuWidgets() {
		// Without attributes there are no selectors to show, so only the dialog height is lowered
		// to half the screen.
		if (_item.getAttr() == null) {
			android.view.WindowManager.LayoutParams lp = dialog.getWindow()
					.getAttributes();
			WindowManager windowManager = this.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			Window window = dialog.getWindow();
			lp.height = (int) (display.getHeight() * 0.5); // 设置高度
			window.setAttributes(lp);
		} else {
			// Each option entry becomes one selector row; entries are cast to String pairs, and
			// the same key fetches that row's display-name map from the attribute's name table.
			Iterator<?> i = _item.getAttr().getOption().entrySet().iterator();
			while (i.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, String> entry = (Map.Entry<String, String>) i
						.next();
				Object key = entry.getKey();
				Object value = entry.getValue();

				// 构造一个筛选标签。
				Map<String, String> nameMap = _item
						.getAttr().getName().get(key);

				SkuSelector _skuSelector = new SkuSelector(ItemReadActivity.this,
						value.toString(), nameMap) {
					@Override
					public void callback(SkuView attributeBtn) {
						super.callback(attributeBtn);
						MyApp app = (MyApp) ItemReadActivity.this
								.getApplication();
						// Records the tapped value under this selector's name in the shared
						// skuMap, then resolves the whole combination again.
						app.skuMap.put(this.getName(),
								(String) attributeBtn.getContentDescription());
						ItemReadActivity.this.currentSku = null;

						ItemReadActivity.this.currentSku = SkuTool
								.skuGet(app.skuMap,
										ItemReadActivity.this._item.getSku_list());

						// If no SKU matches the current combination, the screen and dialog keep
						// showing the previous SKU's price, stock and code.
						if (ItemReadActivity.this.currentSku != null) {
							ItemReadActivity.this._item_read_audit.setText("￥"
									+ ItemReadActivity.this.currentSku
											.getAudit_rmbs_fmt());
							ItemReadActivity.this._item_read_itemcode
									.setText(ItemReadActivity.this._item
											.getShopid()
											+ "KR"
											+ ItemReadActivity.this._item
													.getItemid()
											+ "-"
											+ ItemReadActivity.this.currentSku
													.getSkuid());
							ItemReadActivity.this.tv_item_read_sku_price
									.setText("￥"
											+ ItemReadActivity.this.currentSku
													.getAudit_rmbs_fmt());
							ItemReadActivity.this._tv_item_read_plat_0_stocks
									.setText("(库存 "
											+ ItemReadActivity.this.currentSku
													.getPlat_0_stocks() + " 件)");
							ItemReadActivity.this.displaySelectedAttr();

							// Resets the stepper's bounds with the same rule as
							// initNumericStepView, so switching to an out-of-stock SKU drops the
							// range to 0..0.
							int _minNum = 0;
							if (Integer
									.parseInt(ItemReadActivity.this.currentSku
											.getPlat_0_stocks()) > 0) {
								_minNum = 1;
							}

							ItemReadActivity.this.numShow.set_minValue(_minNum);
							ItemReadActivity.this.numShow
									.set_maxValue((Integer.parseInt(ItemReadActivity.this.currentSku
											.getPlat_0_stocks())));
							ItemReadActivity.this.numShow
									.set_currentValue(_minNum);
						}
					}
				};

				_ll_sku.addView(_skuSelector);

			}
		}
	}
	
	/**
	 * True when the last fetched favorite list contains this item.
	 */
	private boolean is_favor;
	private List<FavoriteVo> _favorList;
	/**
	 * Suppresses the success toast for the first list load only; every later load follows a create
	 * or cancel, so the toast reports its result.
	 */
	private boolean initFavor = true;
	/**
	 * Set by the buy and add buttons before the dialog opens; read by the confirm branch.
	 */
	private boolean is_buy = true;

	/**
	 * 获取收藏列表，并更新是否收藏标识。
	 */
	public void loadFavor() {
		final HttpUtils http = ApiTool.getHttp();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "favorite_list");
		params.addBodyParameter("www_token", _user.getWww_token());
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/app_v1.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The whole favorite list is fetched and searched locally; there is no
						// per-item query.
						String Str = ApiTool.getMessage(responseInfo.result
								.toString());
						Gson gson = ApiTool.getGson();
						Type _type = new TypeToken<List<FavoriteVo>>() {
						}.getType();
						_favorList = gson.fromJson(Str, _type);
						// An empty favid means this item is not in the list, covering both a null
						// and an empty list.
						if (getFavorid().equals("")) {
							iv_item_favor.setImageResource(R.drawable.shoucang);
							is_favor = false;
							if (!initFavor) {
								Toast.makeText(ItemReadActivity.this, "取消收藏成功。",
										Toast.LENGTH_SHORT).show();
							}
							initFavor = false;
						} else {
							iv_item_favor
									.setImageResource(R.drawable.shoucanged);
							is_favor = true;
							if (!initFavor) {
								Toast.makeText(ItemReadActivity.this, "添加收藏成功。",
										Toast.LENGTH_SHORT).show();
							}
							initFavor = false;
						}
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error,
							String msg) {
					}
				});
	}

	/**
	 * 增加收藏
	 */
	public void createFavor() {
		final HttpUtils http = ApiTool.getHttp();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "favorite_create");
		params.addBodyParameter("itemid", _itemid);
		params.addBodyParameter("www_token",
				_user.getWww_token());
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/app_v1.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The response is not inspected; reloading the list is what flips the icon
						// and shows the confirmation toast.
						loadFavor();
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error,
							String msg) {
					}
				});
	}

	/**
	 * 取消收藏
	 */
	private void favoriteCancel() {
		final HttpUtils http = ApiTool.getHttp();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "favorite_cancel");
		// The favid comes from the cached list, so cancelling relies on a favorite list having
		// been loaded already.
		params.addBodyParameter("favid", this.getFavorid());
		params.addBodyParameter("www_token",
				_user.getWww_token());
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/app_v1.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String Str = ApiTool.getMessage(responseInfo.result
								.toString());
						// Reloads only when the response carries a message; otherwise the icon and
						// is_favor stay unchanged.
						if (Str != null) {
							loadFavor();
						}
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error,
							String msg) {
					}
				});
	}

	/**
	 * 从列表中取favid
	 */
	private String getFavorid() {
		// Returns the favid of the first entry whose itemid equals this item's id, or "" when the
		// list is null, empty or has no match.
		if (_favorList == null || _favorList.size() == 0) {
			return "";
		}
		for (int i = 0; i < _favorList.size(); i++) {
			if (_favorList.get(i).getItemid().equals(_itemid)) {
				return _favorList.get(i).getFavid();
			}
		}
		return "";
	}

}
