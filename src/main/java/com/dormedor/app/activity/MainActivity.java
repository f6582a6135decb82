/*
 * Builds the shop's home screen. After view injection and a network check, it posts one
 * "mobile_home" request and fills the screen from named JSON sections of the reply: a carousel, a
 * flash-sale highlight and list, fixed rows of product, brand and category images, and a
 * two-column "more" grid. Product slots keep their item id in the view tag, and the click handlers
 * pass that id to ItemReadActivity. Brand and category clicks instead read the brand_list and
 * cate_list fields that the reply handler stores, so they depend on a successful load. A failed
 * request or a null message opens NoNetActivity and closes this screen.
 */
package com.dormedor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dormedor.app.R;
import com.dormedor.app.adapter.IndexHotItemAdapter;
import com.dormedor.app.adapter.MainMoreAdapter;
import com.dormedor.app.tools.ApiTool;
import com.dormedor.app.tools.DisplayTool;
import com.dormedor.app.tools.NetTool;
import com.dormedor.app.view.HorizontalListView;
import com.dormedor.app.view.MyScrollView;
import com.dormedor.app.view.SlideView;
import com.dormedor.app.vo.ItemhotVo;
import com.lidroid.xutils.BitmapUtils;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity
{
	/* 初始化组件 */
	@ViewInject(R.id.main_panner)
	private RelativeLayout main_panner;
	@ViewInject(R.id.main_header)
	private LinearLayout main_header;
	@ViewInject(R.id.main_scroll_view)
	private MyScrollView main_scroll_view;
	@ViewInject(R.id.main_welcome)
	private ImageView main_welcome;
	@ViewInject(R.id.kanner_slider)
	private SlideView kanner_slider;
	@ViewInject(R.id.main_hot_list)
	private HorizontalListView main_hot_list;
	@ViewInject(R.id.main_shangou_img)
	private ImageView main_shangou_img;
	@ViewInject(R.id.main_shangou_title)
	private TextView main_shangou_title;
	@ViewInject(R.id.main_shangou_price)
	private TextView main_shangou_price;
	@ViewInject(R.id.main_shangou_market_price)
	private TextView main_shangou_market_price;
	@ViewInject(R.id.main_single_img1)
	private ImageView main_single_img1;
	@ViewInject(R.id.main_single_img2)
	private ImageView main_single_img2;
	@ViewInject(R.id.main_single_img3)
	private ImageView main_single_img3;
	@ViewInject(R.id.main_new_single_img1)
	private ImageView main_new_single_img1;
	@ViewInject(R.id.main_new_single_img2)
	private ImageView main_new_single_img2;
	@ViewInject(R.id.main_new_single_img3)
	private ImageView main_new_single_img3;
	@ViewInject(R.id.main_single_hot1)
	private ImageView main_single_hot1;
	@ViewInject(R.id.main_single_hot2)
	private ImageView main_single_hot2;
	@ViewInject(R.id.main_single_hot3)
	private ImageView main_single_hot3;
	@ViewInject(R.id.main_single_hot4)
	private ImageView main_single_hot4;
	@ViewInject(R.id.main_single_hot5)
	private ImageView main_single_hot5;
	@ViewInject(R.id.main_single_hot6)
	private ImageView main_single_hot6;
	@ViewInject(R.id.main_brand_img1)
	private ImageView main_brand_img1;
	@ViewInject(R.id.main_brand_img2)
	private ImageView main_brand_img2;
	@ViewInject(R.id.main_brand_img3)
	private ImageView main_brand_img3;
	@ViewInject(R.id.main_brand_img4)
	private ImageView main_brand_img4;
	@ViewInject(R.id.main_brand_img5)
	private ImageView main_brand_img5;
	@ViewInject(R.id.main_brand_img6)
	private ImageView main_brand_img6;
	@ViewInject(R.id.main_brand_img7)
	private ImageView main_brand_img7;
	@ViewInject(R.id.main_cate_img1)
	private ImageView main_cate_img1;
	@ViewInject(R.id.main_cate_img2)
	private ImageView main_cate_img2;
	@ViewInject(R.id.main_cate_img3)
	private ImageView main_cate_img3;
	@ViewInject(R.id.main_cate_img4)
	private ImageView main_cate_img4;
	@ViewInject(R.id.main_cate_img5)
	private ImageView main_cate_img5;
	@ViewInject(R.id.main_cate_img6)
	private ImageView main_cate_img6;
	@ViewInject(R.id.main_more_grid)
	private GridView main_more_grid;
	@ViewInject(R.id.llHome_item_home_footbar)
	private LinearLayout llHome_item_home_footbar;
	@ViewInject(R.id.llCate_item_home_footbar)
	private LinearLayout llCate_item_home_footbar;
	@ViewInject(R.id.llSearch_item_home_footbar)
	private LinearLayout llSearch_item_home_footbar;
	@ViewInject(R.id.llCart_item_home_footbar)
	private LinearLayout llCart_item_home_footbar;
	@ViewInject(R.id.llSelf_item_home_footbar)
	private LinearLayout llSelf_item_home_footbar;
	@ViewInject(R.id.main_shangou_buy_btn)
	private TextView main_shangou_buy_btn;
	@ViewInject(R.id.main_shangou_shan_tag)
	private TextView main_shangou_shan_tag;
	/* 闪购列表Adapter */
	private IndexHotItemAdapter hotItemAdapter;
	/* 人气系列List */
	private List<Map<String, String>> cate_list;
	/* 产品系列List */
	private List<Map<String, String>> brand_list;
	/* 更多精选List */
	private List<Map<String, String>> more_list;
	/* 更多精选Adapter */
	private MainMoreAdapter mainMoreAdapter;

	/* 监听器，闪购列表的点击事件，进入闪购区 */
	private final AdapterView.OnItemClickListener OnHotListItemClick = new AdapterView.OnItemClickListener()
	{
		// Every flash-sale row opens the same ShanActivity, whatever its position; nothing from
		// the tapped item is passed along.
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id)
		{
			startActivity(new Intent(MainActivity.this, ShanActivity.class));
		}
	};

	/* 监听器，更多精选的点击事件，进入商品浏览 */
	private final AdapterView.OnItemClickListener OnMoreGridItemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id)
		{
			Intent intent = new Intent(MainActivity.this, ItemReadActivity.class);
			// The position indexes more_list, the same list the grid's MainMoreAdapter was built
			// from in onSuccess, so grid cells and list entries line up one to one.
			intent.putExtra("itemid", more_list.get(position).get("itemid"));
			startActivity(intent);
		}
	};

	/* 单击搞搞活动图1 */
	@OnClick(R.id.main_single_img1)
	public void main_single_img1(View view)
	{
		// The item id comes from this view's tag, which onSuccess sets only when the "single"
		// section has at least three entries.
		goItemRead(view);
	}

	/* 单击搞搞活动图2 */
	@OnClick(R.id.main_single_img2)
	public void main_single_img2(View view)
	{
		goItemRead(view);
	}

	/* 单击搞搞活动图3 */
	@OnClick(R.id.main_single_img3)
	public void main_single_img3(View view)
	{
		goItemRead(view);
	}

	/* 单击爆款热卖1 */
	@OnClick(R.id.main_single_hot1)
	public void main_single_hot1(View view)
	{
		// The six hot slots are tagged from hot_single_list entries 0 to 5, and only when that
		// list holds at least six entries.
		goItemRead(view);
	}

	/* 单击爆款热卖2 */
	@OnClick(R.id.main_single_hot2)
	public void main_single_hot2(View view)
	{
		goItemRead(view);
	}

	/* 单击爆款热卖3 */
	@OnClick(R.id.main_single_hot3)
	public void main_single_hot3(View view)
	{
		goItemRead(view);
	}

	/* 单击爆款热卖4 */
	@OnClick(R.id.main_single_hot4)
	public void main_single_hot4(View view)
	{
		goItemRead(view);
	}

	/* 单击爆款热卖5 */
	@OnClick(R.id.main_single_hot5)
	public void main_single_hot5(View view)
	{
		goItemRead(view);
	}

	/* 单击爆款热卖6 */
	@OnClick(R.id.main_single_hot6)
	public void main_single_hot6(View view)
	{
		goItemRead(view);
	}

	/* 单击新品推荐1 */
	@OnClick(R.id.main_new_single_img1)
	public void main_new_single_img1(View view)
	{
		// The new-product slots are tagged from new_single_list entries 0 to 2, and only when the
		// "new_single" section has at least three entries.
		goItemRead(view);
	}

	/* 单击新品推荐2 */
	@OnClick(R.id.main_new_single_img2)
	public void main_new_single_img2(View view)
	{
		goItemRead(view);
	}

	/* 单击新品推荐3 */
	@OnClick(R.id.main_new_single_img3)
	public void main_new_single_img3(View view)
	{
		goItemRead(view);
	}

	/* 单击产品系列1 */
	@OnClick(R.id.main_brand_img1)
	public void main_brand_img1(View view)
	{
		// Brand slot n reads entry n-1 of brand_list, which onSuccess stores; the category id is
		// left empty so the item list is filtered by brand id alone.
		goItemList(brand_list.get(0).get("name"), "",
				brand_list.get(0).get("brandid"));
	}

	/* 单击产品系列2 */
	@OnClick(R.id.main_brand_img2)
	public void main_brand_img2(View view)
	{
		goItemList(brand_list.get(1).get("name"), "",
				brand_list.get(1).get("brandid"));
	}

	/* 单击产品系列3 */
	@OnClick(R.id.main_brand_img3)
	public void main_brand_img3(View view)
	{
		goItemList(brand_list.get(2).get("name"), "",
				brand_list.get(2).get("brandid"));
	}

	/* 单击产品系列4 */
	@OnClick(R.id.main_brand_img4)
	public void main_brand_img4(View view)
	{
		goItemList(brand_list.get(3).get("name"), "",
				brand_list.get(3).get("brandid"));
	}

	/* 单击产品系列5 */
	@OnClick(R.id.main_brand_img5)
	public void main_brand_img5(View view)
	{
		goItemList(brand_list.get(4).get("name"), "",
				brand_list.get(4).get("brandid"));
	}

	/* 单击产品系列6 */
	@OnClick(R.id.main_brand_img6)
	public void main_brand_img6(View view)
	{
		goItemList(brand_list.get(5).get("name"), "",
				brand_list.get(5).get("brandid"));
	}

	/* 单击产品系列7 */
	@OnClick(R.id.main_brand_img7)
	public void main_brand_img7(View view)
	{
		goItemList(brand_list.get(6).get("name"), "",
				brand_list.get(6).get("brandid"));
	}

	/* 单击人气系列1 */
	@OnClick(R.id.main_cate_img1)
	public void main_cate_img1(View view)
	{
		// Category slot n reads entry n-1 of cate_list; the brand id is left empty, which is the
		// mirror case of the brand handlers.
		goItemList(cate_list.get(0).get("name"), cate_list.get(0).get("cateid"),
				"");
	}

	/* 单击人气系列2 */
	@OnClick(R.id.main_cate_img2)
	public void main_cate_img2(View view)
	{
		goItemList(cate_list.get(1).get("name"), cate_list.get(1).get("cateid"),
				"");
	}

	/* 单击人气系列3 */
	@OnClick(R.id.main_cate_img3)
	public void main_cate_img3(View view)
	{
		goItemList(cate_list.get(2).get("name"), cate_list.get(2).get("cateid"),
				"");
	}

	/* 单击人气系列4 */
	@OnClick(R.id.main_cate_img4)
	public void main_cate_img4(View view)
	{
		goItemList(cate_list.get(3).get("name"), cate_list.get(3).get("cateid"),
				"");
	}

	/* 单击人气系列5 */
	@OnClick(R.id.main_cate_img5)
	public void main_cate_img5(View view)
	{
		goItemList(cate_list.get(4).get("name"), cate_list.get(4).get("cateid"),
				"");
	}

	/* 单击人气系列6 */
	@OnClick(R.id.main_cate_img6)
	public void main_cate_img6(View view)
	{
		goItemList(cate_list.get(5).get("name"), cate_list.get(5).get("cateid"),
				"");
	}

	/* 单击闪购商品购买按钮 */
	@OnClick(R.id.main_shangou_buy_btn)
	public void main_shangou_buy_btn(View view)
	{
		// The tag holds the id of the highlighted flash item, set in onSuccess. Before a reply
		// with at least one flash item arrives, the tag is null and the tap does nothing.
		String itemId = (main_shangou_buy_btn.getTag() == null) ? null
				: main_shangou_buy_btn.getTag().toString();
		if (itemId != null)
		{
			Intent intent = new Intent(MainActivity.this, ItemReadActivity.class);
			intent.putExtra("itemid", itemId);
			startActivity(intent);
		}
	}

	/* 单击搜索 */
	@OnClick(R.id.main_search)
	public void main_search(View view)
	{
		startActivity(new Intent(MainActivity.this, SearchActivity.class));
		// This must run right after startActivity so the no_anim pair replaces the default
		// transition for this switch; the footer search, category, cart and self buttons do the
		// same.
		overridePendingTransition(R.anim.no_anim_out, R.anim.no_anim_in);
	}

	/* 单击扫描 */
	@OnClick(R.id.main_scan)
	public void main_scan(View view)
	{
		// The scanner screen opens with the default transition, unlike the search and footer
		// buttons.
		startActivity(new Intent(MainActivity.this, QrcodeActivity.class));
	}

	/* 街 */
	@OnClick(R.id.street1)
	public void street1(View view)
	{
		// Each street handler differs only in the streetid and title extras it passes to
		// StreetActivity; ids 1, 2, 5 and 9 are the ones wired here.
		Intent intent = new Intent(this, StreetActivity.class);
		intent.putExtra("streetid", "1");
		intent.putExtra("title", "美妆街");
		startActivity(intent);
	}
	
	@OnClick(R.id.street2)
	public void street2(View view)
	{
		Intent intent = new Intent(this, StreetActivity.class);
		intent.putExtra("streetid", "2");
		intent.putExtra("title", "服装街");
		startActivity(intent);
	}
	
	@OnClick(R.id.street5)
	public void street5(View view)
	{
		Intent intent = new Intent(this, StreetActivity.class);
		intent.putExtra("streetid", "5");
		intent.putExtra("title", "母婴街");
		startActivity(intent);
	}
	
	@OnClick(R.id.street9)
	public void street9(View view)
	{
		Intent intent = new Intent(this, StreetActivity.class);
		intent.putExtra("streetid", "9");
		intent.putExtra("title", "更多");
		startActivity(intent);
	}

	/* 单击底部查找按钮，跳转到查找页面 */
	@OnClick(R.id.llSearch_item_home_footbar)
	public void llSearch_item_home_footbar(View view)
	{
		startActivity(new Intent(MainActivity.this, SearchActivity.class));
		overridePendingTransition(R.anim.no_anim_out, R.anim.no_anim_in);
	}

	/* 单击底部分类按钮，跳转到分类页面 */
	@OnClick(R.id.llCate_item_home_footbar)
	public void llCate_item_home_footbar(View view)
	{
		startActivity(new Intent(MainActivity.this, CateActivity.class));
		overridePendingTransition(R.anim.no_anim_out, R.anim.no_anim_in);
	}

	/* 单击底部购物车按钮，跳转到购物车页面 */
	@OnClick(R.id.llCart_item_home_footbar)
	public void llCart_item_home_footbar(View view)
	{
		startActivity(new Intent(MainActivity.this, CartActivity.class));
		overridePendingTransition(R.anim.no_anim_out, R.anim.no_anim_in);
	}

	/* 单击底部自己按钮，跳转到自己页面 */
	@OnClick(R.id.llSelf_item_home_footbar)
	public void llSelf_item_home_footbar(View view)
	{
		startActivity(new Intent(MainActivity.this, SelfActivity.class));
		overridePendingTransition(R.anim.no_anim_out, R.anim.no_anim_in);
	}

	/* 窗体初始化负责各种初始化 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// setContentView must come before ViewUtils.inject, because injection finds each field's
		// view by id in the content just set; without it every injected field would stay null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// 使试图注入START
		ViewUtils.inject(this);
		// 使试图注入END

		// 检测网络环境 START
		if (NetTool.netCheck(this))
		{
			// When the check fails, nothing is loaded. The welcome image stays, the panel stays
			// hidden, and brand_list, cate_list and more_list stay null.
			initWidget();
		}
		// 检测网络环境 END
	}

	/* 方法：初始化窗体代码 */
	private void initWidget()
	{
		// 设置主页按钮为选中 START
		llHome_item_home_footbar.setSelected(true);
		// Only the home footer entry is marked selected, since this screen is the home tab.
		llSearch_item_home_footbar.setSelected(false);
		llCate_item_home_footbar.setSelected(false);
		llCart_item_home_footbar.setSelected(false);
		llSelf_item_home_footbar.setSelected(false);
		// 设置主页按钮为选中 END

		indexDataLoad();
		// 导航区设置为透明，滚动后变为半透明红色
		main_header.getBackground().setAlpha(0);
		// The request started by indexDataLoad is asynchronous, so the header and scroll setup
		// here finishes before any reply is handled.
		main_scroll_view.setVerticalScrollBarEnabled(false);
		main_scroll_view.setScrollViewListener(new MyScrollView.ScrollViewListener()
		{
			@Override
			public void onScrollChanged(MyScrollView scrollView, int x, int y,
					int oldx, int oldy)
			{
				// Changes apply only while y is under 500; further down, the header keeps whatever
				// state it last had. For example, y=300 gives red at alpha 120, y=100 gives white
				// at alpha 0, and y=800 changes nothing.
				if (y < 500)
				{
					if (y > 120)
					{
						main_header.setBackgroundColor(android.graphics.Color.RED);
						// setBackgroundColor installs a new drawable, so the alpha has to be set
						// again afterwards or the new colour would be fully opaque.
						main_header.getBackground().setAlpha(120);
					} else
					{
						main_header.setBackgroundColor(android.graphics.Color.WHITE);
						main_header.getBackground().setAlpha(0);
					}
				}
			}
		});
	}

	/* 方法：加载首页数据 */
	private void indexDataLoad()
	{
		// http客户端 START
		HttpUtils http = ApiTool.getHttp();
		// http客户端 END

		// 请求参数 START
		RequestParams params = new RequestParams();
		// "action" is the only body parameter; the server chooses the home payload from it.
		params.addBodyParameter("action", "mobile_home");
		// 请求参数 END

		// 发送请求 START
		http.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/api/app_v1.php", params,
				new RequestCallBack<String>()
				{
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						// ApiTool.getMessage turns the raw reply into the message string that
						// every section below is read from; a null result is handled the same way
						// as a network failure.
						String message = ApiTool.getMessage(responseInfo.result.toString());

						if (message == null)
						{
							MainActivity.this.startActivity(new Intent(MainActivity.this,
									NoNetActivity.class));
							// finish runs after NoNetActivity starts so that Back does not return
							// to a half-built home screen, and return stops all parsing below.
							MainActivity.this.finish();
							return;
						}

						// 旋转栏目 START
						String carousel_str = ApiTool.getAny(message, "carousel");
						// One Gson instance is reused to parse every section; each TypeToken is an
						// anonymous subclass so that Gson can see the full generic list type.
						Gson gson = ApiTool.getGson();
						Type carousel_type = new TypeToken<List<Map<String, String>>>()
						{
						}.getType();
						List<Map<String, String>> carousel_list = gson.fromJson(carousel_str,
								carousel_type);
						List<String> carousel_img_list = new ArrayList<String>();
						List<String> carousel_itemid_list = new ArrayList<String>();
						for (int i = 0; i < carousel_list.size(); i++)
						{
							String imgPath = carousel_list.get(i).get("img").replace("http://www.shop.example/", "");
							carousel_img_list.add("http://www.shop.example/" + imgPath);
							carousel_itemid_list.add(carousel_list.get(i).get("itemid"));
						}
						// The two lists are built in step, so index i in each refers to the same
						// carousel entry.
						kanner_slider.setImagesUrl(carousel_img_list, carousel_itemid_list);
						// 旋转栏目 END

						// 闪购列表 START
						String item_hot_str = ApiTool.getAny(message, "item_hot");
						Type item_hot_type = new TypeToken<List<ItemhotVo>>()
						{
						}.getType();
						List<ItemhotVo> item_hot_list = gson.fromJson(item_hot_str,
								item_hot_type);
						int item_hot_list_size = item_hot_list.size();
						// BitmapUtils引用 START
						BitmapUtils bitmapUtils = ApiTool.getImg(MainActivity.this);
						// BitmapUtils引用 END
						// 推荐的商品 START
						if (item_hot_list_size > 0)
						{
							// The highlight uses the last flash item. With four items,
							// item_hot_list_size is 4 and index 3 fills the image, title, both
							// prices, the buy tag and the discount label.
							bitmapUtils.display(main_shangou_img, item_hot_list.get(item_hot_list_size - 1)
									.getImg_url());
							main_shangou_title.setText(item_hot_list.get(item_hot_list_size - 1)
									.getItem().getName());
							main_shangou_price.setText("￥"
									+ item_hot_list.get(item_hot_list_size - 1).getItem().getSku()
											.getDiscount_rmbs_fmt());
							main_shangou_market_price.setText("￥"
									+ item_hot_list.get(item_hot_list_size - 1).getItem().getSku()
											.getMarket_rmbs_fmt());
							// setFlags replaces all of the paint's flags, so anti-aliasing is
							// passed again together with strike-through to keep the struck-out
							// market price smooth.
							main_shangou_market_price.getPaint()
									.setFlags(
											Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
							// main_shangou_buy_btn reads this tag when tapped; it stays null if
							// the flash list is empty.
							main_shangou_buy_btn.setTag(item_hot_list.get(item_hot_list_size - 1)
									.getItemid());
							// The formatted discount rate from the reply is shown with "折"
							// appended.
							main_shangou_shan_tag.setText(item_hot_list.get(item_hot_list_size - 1).getDiscount_rate_fmt() + "折");
						}
						// 推荐的商品 END

						// 列表初始化 START
						hotItemAdapter = new IndexHotItemAdapter(MainActivity.this,
								R.layout.main_hot_item, item_hot_list);
						// The adapter is set even when the flash list is empty, in which case the
						// horizontal list simply has no rows.
						main_hot_list.setAdapter(hotItemAdapter);
						main_hot_list.setOnItemClickListener(OnHotListItemClick);
						// 列表初始化 END
						// 闪购列表 END
						
						// 搞搞活动 START
						String single_str = ApiTool.getAny(message, "single");
						Type single_type = new TypeToken<List<Map<String, String>>>()
						{
						}.getType();
						List<Map<String, String>> single_list = gson.fromJson(single_str,
								single_type);
						// 判断有皮有脸 START
						if (single_list.size() > 2)
						{
							// The three activity slots are filled only when the section has at
							// least three entries (size > 2). Otherwise their images and tags are
							// left unchanged, and tapping one passes the string "null" as the id.
							bitmapUtils.display(main_single_img1, "http://www.shop.example/"
									+ single_list.get(0).get("img").replace("http://www.shop.example/", ""));
							bitmapUtils.display(main_single_img2, "http://www.shop.example/"
									+ single_list.get(1).get("img").replace("http://www.shop.example/", ""));
							bitmapUtils.display(main_single_img3, "http://www.shop.example/"
									+ single_list.get(2).get("img").replace("http://www.shop.example/", ""));
							// 商品跳转 START
							main_single_img1.setTag(single_list.get(0).get("itemid"));
							main_single_img2.setTag(single_list.get(1).get("itemid"));
							main_single_img3.setTag(single_list.get(2).get("itemid"));
							// 商品跳转 END
						} else
						{
							error();
						}
						// 判断有皮有脸 END
						// 搞搞活动 END

						// 爆款热卖 START
						String hot_single_str = ApiTool.getAny(message, "hot_single");
						Type hot_single_type = new TypeToken<List<Map<String, String>>>()
						{
						}.getType();
						List<Map<String, String>> hot_single_list = gson.fromJson(hot_single_str,
								hot_single_type);
						// 判断有皮有脸 START
						if (hot_single_list.size() > 5)
						{
							// The hot block needs at least six entries (size > 5) to fill all six
							// image slots and their tags. A shorter list leaves every hot slot
							// untouched, not just the missing ones.
							bitmapUtils.display(main_single_hot1, "http://www.shop.example/"
									+ hot_single_list.get(0).get("img").replace("http://www.shop.example/", ""));
							bitmapUtils.display(main_single_hot2, "http://www.shop.example/"
									+ hot_single_list.get(1).get("img").replace("http://www.shop.example/", ""));
							bitmapUtils.display(main_single_hot3, "http://www.shop.example/"
									+ hot_single_list.get(2).get("img").replace("http://www.shop.example/", ""));
							bitmapUtils.display(main_single_hot4, "http://www.shop.example/"
									+ hot_single_list.get(3).get("img").replace("http://www.shop.example/", ""));
							bitmapUtils.display(main_single_hot5, "http://www.shop.example/"
									+ hot_single_list.get(4).get("img").replace("http://www.shop.example/", ""));
							bitmapUtils.display(main_single_hot6, "http://www.shop.example/"
									+ hot_single_list.get(5).get("img").replace("http://www.shop.example/", ""));
							// 商品跳转 START
							main_single_hot1.setTag(hot_single_list.get(0).get("itemid"));
							main_single_hot2.setTag(hot_single_list.get(1).get("itemid"));
							main_single_hot3.setTag(hot_single_list.get(2).get("itemid"));
							main_single_hot4.setTag(hot_single_list.get(3).get("itemid"));
							main_single_hot5.setTag(hot_single_list.get(4).get("itemid"));
							main_single_hot6.setTag(hot_single_list.get(5).get("itemid"));
							// 商品跳转 END
						} else
						{
							error();
						}
						// 判断有皮有脸 END
						// 爆款热卖 END

						// 新品活动 START
						String new_single_str = ApiTool.getAny(message, "new_single");
						Type new_single_type = new TypeToken<List<Map<String, String>>>()
						{
						}.getType();
						List<Map<String, String>> new_single_list = gson.fromJson(new_single_str,
								new_single_type);
						// 判断有皮有脸 START
						if (new_single_list.size() > 2)
						{
							// As with the activity row, at least three entries are required, and
							// each image gets the item id of the same list entry as its tag.
							bitmapUtils.display(main_new_single_img1, "http://www.shop.example/"
									+ new_single_list.get(0).get("img").replace("http://www.shop.example/", ""));
							bitmapUtils.display(main_new_single_img2, "http://www.shop.example/"
									+ new_single_list.get(1).get("img").replace("http://www.shop.example/", ""));
							bitmapUtils.display(main_new_single_img3, "http://www.shop.example/"
									+ new_single_list.get(2).get("img").replace("http://www.shop.example/", ""));
							// 商品跳转 START
							main_new_single_img1.setTag(new_single_list.get(0).get("itemid"));
							main_new_single_img2.setTag(new_single_list.get(1).get("itemid"));
							main_new_single_img3.setTag(new_single_list.get(2).get("itemid"));
							// 商品跳转 END
						} else
						{
							error();
						}
						// 判断有皮有脸 END
						// 新品活动 END
						
						// 品牌系列 START
						String brand_str = ApiTool.getAny(message, "brand");
						Type brand_type = new TypeToken<List<Map<String, String>>>()
						{
						}.getType();
						// brand_list is kept in a field because the brand click handlers read its
						// name and brandid later. Brand images get no tag.
						brand_list = gson.fromJson(brand_str, brand_type);
						// 判断有皮有脸 START
						if (brand_list.size() > 6)
						{
							// Seven entries (size > 6) are required for the seven brand images;
							// the click handlers read indexes 0 to 6 without checking the size.
							bitmapUtils.display(main_brand_img1, "http://www.shop.example/"
									+ brand_list.get(0).get("img").replace("http://www.shop.example/", ""));
							bitmapUtils.display(main_brand_img2, "http://www.shop.example/"
									+ brand_list.get(1).get("img").replace("http://www.shop.example/", ""));
							bitmapUtils.display(main_brand_img3, "http://www.shop.example/"
									+ brand_list.get(2).get("img").replace("http://www.shop.example/", ""));
							bitmapUtils.display(main_brand_img4, "http://www.shop.example/"
									+ brand_list.get(3).get("img").replace("http://www.shop.example/", ""));
							bitmapUtils.display(main_brand_img5, "http://www.shop.example/"
									+ brand_list.get(4).get("img").replace("http://www.shop.example/", ""));
							bitmapUtils.display(main_brand_img6, "http://www.shop.example/"
									+ brand_list.get(5).get("img").replace("http://www.shop.example/", ""));
							bitmapUtils.display(main_brand_img7, "http://www.shop.example/"
									+ brand_list.get(6).get("img").replace("http://www.shop.example/", ""));
						} else
						{
							error();
						}
						// 判断有皮有脸 END
						// 品牌系列 END
						
						// 人气系列 START
						String cate_str = ApiTool.getAny(message, "cate");
						Type cate_type = new TypeToken<List<Map<String, String>>>()
						{
						}.getType();
						// cate_list is kept in a field for the category click handlers, which read
						// indexes 0 to 5, matching the six-entry check below.
						cate_list = gson.fromJson(cate_str, cate_type);
						// 判断有皮有脸 START
						if (cate_list.size() > 5)
						{
							bitmapUtils.display(main_cate_img1, "http://www.shop.example/"
									+ cate_list.get(0).get("img").replace("http://www.shop.example/", ""));
							bitmapUtils.display(main_cate_img2, "http://www.shop.example/"
									+ cate_list.get(1).get("img").replace("http://www.shop.example/", ""));
							bitmapUtils.display(main_cate_img3, "http://www.shop.example/"
									+ cate_list.get(2).get("img").replace("http://www.shop.example/", ""));
							bitmapUtils.display(main_cate_img4, "http://www.shop.example/"
									+ cate_list.get(3).get("img").replace("http://www.shop.example/", ""));
							bitmapUtils.display(main_cate_img5, "http://www.shop.example/"
									+ cate_list.get(4).get("img").replace("http://www.shop.example/", ""));
							bitmapUtils.display(main_cate_img6, "http://www.shop.example/"
									+ cate_list.get(5).get("img").replace("http://www.shop.example/", ""));
						} else
						{
							error();
						}
						// 判断有皮有脸 END
						// 人气系列 END
						
						// 更多精选 START
						String more_str = ApiTool.getAny(message, "more");
						Type more_type = new TypeToken<List<Map<String, String>>>()
						{
						}.getType();
						// more_list is kept in a field because OnMoreGridItemClick looks up the
						// tapped item's id in it by position.
						more_list = gson.fromJson(more_str, more_type);
						mainMoreAdapter = new MainMoreAdapter(
								MainActivity.this, R.layout.item_main_more, more_list);
						main_more_grid.setAdapter(mainMoreAdapter);
						main_more_grid.setOnItemClickListener(OnMoreGridItemClick);
						// 重置大小 START
						ViewGroup.LayoutParams mViewGroup = main_more_grid.getLayoutParams();
						// Each row of the grid is treated as 270dp tall with two items per row, so
						// the fixed height shows every row inside the outer scroll view instead of
						// letting the grid scroll on its own. For example, at a density where
						// 270dp is 540px, six items give 540 * 3 = 1620px, which is three rows;
						// an odd count rounds up, so five items also get three rows.
						mViewGroup.height =
								DisplayTool.dp2px(MainActivity.this, 270)*((mainMoreAdapter.getCount()+1)/2);
						// The computed height must be written back with setLayoutParams, or the
						// grid keeps its old size inside the scroll view.
						main_more_grid.setLayoutParams(mViewGroup);
						// 重置大小 END
						// 更多精选 END

						main_scroll_view.scrollTo(10, 10);

						// 隐藏欢迎图，显示主面板
						main_welcome.setVisibility(View.GONE);
						// The welcome image is swapped for the main panel only after every section
						// above has run. If parsing stops early with an exception, the welcome
						// image stays on screen.
						main_panner.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						MainActivity.this.startActivity(new Intent(MainActivity.this,
								NoNetActivity.class));
						MainActivity.this.finish();
					}
				});
		// 发送请求 END
	}

	private void error()
	{
	}
	
	/**
	 * The tag is joined to an empty string, so a null tag is passed on as the string "null"
	 * instead of a null extra.
	 */
	private void goItemRead(View view){
		Intent intent = new Intent(MainActivity.this, ItemReadActivity.class);
		intent.putExtra("itemid", "" + view.getTag());
		startActivity(intent);
	}
	
	/**
	 * Callers pass exactly one non-empty filter, either cateid or brandid. Sorting by "sells",
	 * type "0" and an empty keyword are fixed for every list opened from the home screen.
	 */
	private void goItemList(String title, String cateid, String brandid){
		Intent itemListIntent = new Intent(MainActivity.this,
				ItemListActivity.class);
		itemListIntent.putExtra("title", title);
		itemListIntent.putExtra("cateid", cateid);
		itemListIntent.putExtra("orderby", "sells");
		itemListIntent.putExtra("type", "0");
		itemListIntent.putExtra("brandid", brandid);
		itemListIntent.putExtra("keyword", "");
		startActivity(itemListIntent);
	}
	
}
