/*
 * Search tab. Typing a keyword and pressing search opens ItemListActivity filtered by that text.
 * The footer bar switches tabs by starting the target activity without animation and finishing
 * this one. A paged brand list is loaded from the API in pages of 20. The first page creates the
 * adapter and records the page count. Scrolling near the end loads further pages into the same
 * list. Tapping a brand opens ItemListActivity filtered by its brandid.
 */
package com.dormedor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dormedor.app.R;
import com.dormedor.app.adapter.BrandAdapter;
import com.dormedor.app.tools.ApiTool;
import com.dormedor.app.vo.BrandVo;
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
import java.util.List;

//搜索
public class SearchActivity extends Activity {

	/**
	 * Text from the most recent search button press.
	 */
	private String searchTxt;

	/**
	 * Next brand page to request, starting at 1; it only advances after a response has been
	 * applied.
	 */
	private int brandPage = 1;
	/**
	 * Total page count, read from the first page's "pages" field; it stays 0 until then.
	 */
	private int brandPages;
	/**
	 * Shared with _brandAdapter; later pages are appended to this same list.
	 */
	private List<BrandVo> _brandList;

	@ViewInject(R.id.llSearch_item_home_footbar)
	private LinearLayout llSearch_item_home_footbar;

	@ViewInject(R.id.et_search)
	private EditText et_search;

	@ViewInject(R.id.btn_search)
	private Button btn_search;

	@ViewInject(R.id.lvBrand)
	private ListView lvBrand;

	@ViewInject(R.id.iv_delete)
	private ImageView iv_delete;

	private BrandAdapter _brandAdapter;

	// 删除文字
	@OnClick(R.id.iv_delete)
	public void iv_delete(View v) {
		et_search.setText("");
	}

	// 搜索
	@OnClick(R.id.btn_search)
	public void btn_search(View v) {
		searchTxt = et_search.getText().toString();
		// The text is not trimmed, so input made only of spaces passes this check.
		if (searchTxt.equals("")) {
			Toast.makeText(SearchActivity.this, "请输入关键字", Toast.LENGTH_SHORT)
					.show();
		} else {
			Intent search_intent = new Intent(SearchActivity.this,
					ItemListActivity.class);
			// The typed text is sent as both title and keyword, with no category or brand filter.
			search_intent.putExtra("title", searchTxt);
			search_intent.putExtra("cateid", "");
			search_intent.putExtra("orderby", "sells");
			search_intent.putExtra("type", "0");
			search_intent.putExtra("brandid", "");
			search_intent.putExtra("keyword", searchTxt);
			startActivity(search_intent);
		}
	}

	@ViewInject(R.id.llHome_item_home_footbar)
	private LinearLayout llHome_item_home_footbar;

	@OnClick(R.id.llHome_item_home_footbar)
	public void llHome_item_home_footbar(View v) {
		Intent mIntent = new Intent(SearchActivity.this, MainActivity.class);
		startActivity(mIntent);
		// 动画
		overridePendingTransition(R.anim.no_anim_out, R.anim.no_anim_in);
		SearchActivity.this.finish();
	}

	@ViewInject(R.id.llCate_item_home_footbar)
	private LinearLayout llCate_item_home_footbar;

	// 分类
	@OnClick(R.id.llCate_item_home_footbar)
	public void llCate_item_home_footbar(View v) {
		Intent mIntent = new Intent(SearchActivity.this, CateActivity.class);
		startActivity(mIntent);
		// 动画
		overridePendingTransition(R.anim.no_anim_out, R.anim.no_anim_in);
		SearchActivity.this.finish();
	}

	// 购物车
	@ViewInject(R.id.llCart_item_home_footbar)
	private LinearLayout llCart_item_home_footbar;

	@OnClick(R.id.llCart_item_home_footbar)
	public void llCart_item_home_footbar(View v) {
		Intent mIntent = new Intent(SearchActivity.this, CartActivity.class);
		startActivity(mIntent);
		// 动画
		overridePendingTransition(R.anim.no_anim_out, R.anim.no_anim_in);
		SearchActivity.this.finish();
	}

	@ViewInject(R.id.llSelf_item_home_footbar)
	private LinearLayout llSelf_item_home_footbar;

	// 我的
	@OnClick(R.id.llSelf_item_home_footbar)
	public void llSelf_item_home_footbar(View v) {
		Intent mIntent = new Intent(SearchActivity.this, SelfActivity.class);
		startActivity(mIntent);
		// 动画
		overridePendingTransition(R.anim.no_anim_out, R.anim.no_anim_in);
		SearchActivity.this.finish();
	}

	private final AdapterView.OnItemClickListener lvBrand_onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// Taps before the first page arrives are ignored.
			if (_brandList != null) {
				Intent il_intent = new Intent(SearchActivity.this,
						ItemListActivity.class);
				il_intent.putExtra("title", _brandList.get(position).getName());
				il_intent.putExtra("cateid", "");
				il_intent.putExtra("orderby", "sells");
				il_intent.putExtra("type", "0");
				il_intent.putExtra("brandid", _brandList.get(position)
						.getBrandid());
				il_intent.putExtra("keyword", "");
				startActivity(il_intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		ViewUtils.inject(this);

		initWidget();
	}

	private void initWidget() {
		// Marks the search tab as the selected one in the footer bar.
		llHome_item_home_footbar.setSelected(false);
		llSearch_item_home_footbar.setSelected(true);
		llCate_item_home_footbar.setSelected(false);
		llCart_item_home_footbar.setSelected(false);
		llSelf_item_home_footbar.setSelected(false);

		// 搜索
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The delete icon is visible only while the field has text.
				if (s.length() == 0) {
					iv_delete.setVisibility(View.GONE);
				} else {
					iv_delete.setVisibility(View.VISIBLE);
				}
			}
		});

		// 品牌
		lvBrand.setOnItemClickListener(lvBrand_onItemClick);
		lvBrand.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only checked when scrolling stops, not on every scroll frame.
				if (scrollState == SCROLL_STATE_IDLE) {

					int num_show = lvBrand.getLastVisiblePosition();
					int num_have = _brandAdapter.getCount();

					// For example, with 40 rows and row 36 last visible, the gap is 4, so a load
					// starts if brandPage <= brandPages. Once all pages are loaded (brandPage 3 of
					// 2 pages), the toast appears only when the gap drops below 2.
					if (num_have - num_show < 5) {
						// 载入
						if (brandPage <= brandPages) {
							loadBrandData();
						} else if ((num_have - num_show) < 2) {
							Toast.makeText(SearchActivity.this, "没有更多了！",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});

		// Requests page 1, which creates the adapter and sets brandPages.
		loadBrandData();
	}

	public void loadBrandData() {
		HttpUtils http = ApiTool.getHttp();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "brand_list");
		params.addBodyParameter("page", brandPage + "");
		params.addBodyParameter("pagesize", "20");
		// Remembers which page this request asked for, so its response can be matched against
		// brandPage.
		final int sent = brandPage;
		http.send(HttpRequest.HttpMethod.POST,
				"http://www.shop.example/api/app_v1.php",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String Str = ApiTool.getMessage(responseInfo.result
								.toString());
						// Several idle events can send the same page before any reply. The first
						// reply advances brandPage, so later replies for that page see a mismatch
						// and are dropped rather than appended twice.
						if (sent != brandPage) {
							return;
						}
						String brand_listStr = ApiTool.getAny(Str, "brand_list");
						Gson gson = ApiTool.getGson();

						// 解析JSON字符串到品牌列表
						Type _type = new TypeToken<List<BrandVo>>() {
						}.getType();
						List<BrandVo> _tmpBrandList = gson.fromJson(
								brand_listStr, _type);

						// Page 1 replaces the list and creates a new adapter; later pages append
						// in place and refresh the existing adapter.
						if (brandPage == 1) {
							String brand_pagesStr = ApiTool.getAny(Str,
									"pages");
							brandPages = Integer.parseInt(brand_pagesStr);

							_brandList = _tmpBrandList;
							_brandAdapter = new BrandAdapter(
									SearchActivity.this, R.layout.item_brand,
									_brandList);
							lvBrand.setAdapter(_brandAdapter);
						} else {
							_brandList.addAll(_tmpBrandList);
							_brandAdapter.notifyDataSetChanged();
						}
						// Advances only after the data is applied; on failure brandPage is
						// unchanged, so the next scroll retries the same page.
						brandPage += 1;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(SearchActivity.this, "请检查网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
