/*
 * Covers the browsing screens that list things: search with its paged brand list, the category
 * page drawn by a WebView script, the item list with paging, price sorting and list or grid view,
 * a street's items, and the flash sale tabs. Lists fill only after server answers arrive, so each
 * test waits for an adapter or a row count through Harness.waitFor before asserting. scrollToEnd
 * plays the part of a user reaching the last row and makes the screens ask for their next page.
 * prices and ids read adapter rows back for comparison.
 */
package com.dormedor.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

import com.dormedor.app.activity.*;
import com.dormedor.app.vo.BrandVo;
import com.dormedor.app.vo.HotVo;
import com.dormedor.app.vo.ItemVo;
import com.dormedor.app.vo.StreetVo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import static com.dormedor.app.BrowseHomeTest.nextItem;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseListTest extends Harness {
	/** Scrolls the list to its last row and lets it settle, as a fling to the end would. */
	static void scrollToEnd(AbsListView lv) {
		// Selecting the last row brings it into view; with an empty adapter the index would be -1.
		lv.setSelection(lv.getAdapter().getCount() - 1);
		// Idling runs the pending layout, so the list's visible range matches the selection before
		// the listener is called.
		shadowOf(Looper.getMainLooper()).idle();
		// No touch scroll happens here, so the list's registered listener is called by hand with
		// the idle state, which is the event the screens' paging answers to in these tests.
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static ItemListActivity itemList(String orderby, String type, String keyword) throws Exception {
		ItemListActivity a = Robolectric.buildActivity(ItemListActivity.class, intent("title", keyword, "cateid", "",
				"orderby", orderby, "type", type, "brandid", "", "keyword", keyword)).setup().get();
		// The no-result search in itemListPagesSortsAndToggles also passes this wait, so the
		// screen sets an adapter even when nothing is found.
		waitFor(() -> ((ListView) a.findViewById(R.id.lvGoodsInfo_goodsinfo)).getAdapter() != null);
		return a;
	}

	static List<Double> prices(Adapter ad) {
		List<Double> p = new ArrayList<>();
		// Prices are compared as numbers so that 100.00 sorts after 99.00, which string order
		// would not do; a price text that is not a number throws here.
		for (int i = 0; i < ad.getCount(); i++) p.add(Double.valueOf(((ItemVo) ad.getItem(i)).getAudit_rmbs_cache_fmt()));
		return p;
	}

	@Test // empty keyword refused, keyword and brand open the item list, brands page in 20s
	public void searchChecksKeywordAndPagesBrands() throws Exception {
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.lvBrand);
		waitFor(() -> lv.getAdapter() != null);
		// The first page holds 20 brands, starting with brandid 1.
		assertEquals(20, lv.getAdapter().getCount());
		assertEquals("1", ((BrandVo) lv.getAdapter().getItem(0)).getBrandid());
		shot(lv, "search");
		// page 2 fails to come, and the next scroll asks for it again
		server.setDown(true);
		scrollToEnd(lv);
		toast("请检查网络");
		server.setDown(false);
		scrollToEnd(lv);
		// 20 rows from page 1 plus 4 from page 2 make 24; the failed request must not have counted
		// as a loaded page.
		waitFor(() -> lv.getAdapter().getCount() == 24);
		// Row 21 holds brand 22, so the tap must pass the row's brandid, not its position.
		lv.performItemClick(null, 21, 21);
		assertEquals("22", next(a, ItemListActivity.class).getStringExtra("brandid"));
		// Tapping search with the field empty only shows a toast. The assertNull below works
		// because next has already taken the brand intent off the queue.
		a.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		type(a, R.id.et_search, "精华");
		a.findViewById(R.id.btn_search).performClick();
		Intent i = next(a, ItemListActivity.class);
		assertEquals("精华", i.getStringExtra("keyword"));
		// A keyword search sends an empty brandid, not a missing one.
		assertEquals("", i.getStringExtra("brandid"));
	}

	@Test // cate.html gets the server's tree; a category link opens the item list for it
	public void categoriesDrawServerTreeAndLinkOpensList() throws Exception {
		CateActivity a = Robolectric.buildActivity(CateActivity.class).setup().get();
		WebView wv = a.findViewById(R.id.cate_webview);
		ShadowWebView sw = shadowOf(wv);
		waitFor(() -> sw.getWebViewClient() != null);
		assertEquals("file:///android_asset/www/cate.html", sw.getLastLoadedUrl());
		// The client is told by hand that the page finished, which makes the screen load a
		// javascript:main(...) call carrying the category tree.
		sw.getWebViewClient().onPageFinished(wv, sw.getLastLoadedUrl());
		String js = sw.getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:main(") && js.endsWith(")"));
		// 16 is the length of javascript:main(, so the substring is the JSON argument without the
		// closing parenthesis.
		JsonElement tree = JsonParser.parseString(js.substring(16, js.length() - 1));
		assertEquals(api("action", "cate_list").get("message"), tree);
		shot(wv, "cate");
		String name = tree.getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("child").get(0).getAsJsonObject().get("name").getAsString();
		// The category name is encoded as the link's path; a true result means the screen handled
		// the link itself instead of letting the WebView load it.
		assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(wv, "http://app.shop.example/" + Uri.encode(name)));
		Intent i = next(a, ItemListActivity.class);
		assertEquals(name, i.getStringExtra("keyword"));
		assertEquals(name, i.getStringExtra("title"));
	}

	@Test // 10 items, page 2 on scroll, price sort up then down, list/grid toggle, tap, nothing found
	public void itemListPagesSortsAndToggles() throws Exception {
		ItemListActivity a = itemList("sells", "0", "精华");
		ListView lv = a.findViewById(R.id.lvGoodsInfo_goodsinfo);
		// The first page of this search holds 10 items.
		assertEquals(10, lv.getAdapter().getCount());
		shot(lv, "itemlist");
		scrollToEnd(lv);
		// a second stop before page 2 comes adds it once
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Page 2 adds 2 rows, for 12 in all. Waiting 300 ms more and checking again catches a
		// second copy of the page, which would give 14.
		waitFor(() -> lv.getAdapter().getCount() == 12);
		settle(300);
		assertEquals(12, lv.getAdapter().getCount());
		lv.performItemClick(null, 11, 11);
		assertEquals(((ItemVo) lv.getAdapter().getItem(11)).getItemid(), nextItem(a));
		// The price toggle opens a new ItemListActivity instead of sorting in place; the first tap
		// sorts upwards and the next one downwards.
		a.findViewById(R.id.tv_by_price).performClick();
		ItemListActivity up = follow(a, ItemListActivity.class).get();
		ListView ul = up.findViewById(R.id.lvGoodsInfo_goodsinfo);
		waitFor(() -> ul.getAdapter() != null);
		List<Double> p = prices(ul.getAdapter()), sorted = new ArrayList<>(p);
		sorted.sort(null);
		assertEquals(sorted, p);
		up.findViewById(R.id.tv_by_price).performClick();
		ItemListActivity down = follow(up, ItemListActivity.class).get();
		ListView dl = down.findViewById(R.id.lvGoodsInfo_goodsinfo);
		waitFor(() -> dl.getAdapter() != null);
		p = prices(dl.getAdapter());
		sorted = new ArrayList<>(p);
		sorted.sort(java.util.Collections.reverseOrder());
		assertEquals(sorted, p);
		// The two orders must differ; otherwise a list of equal prices would pass both sort
		// checks.
		assertNotEquals(prices(ul.getAdapter()), p);
		down.findViewById(R.id.iv_itemlist_list_icon).performClick();
		assertEquals(View.VISIBLE, down.findViewById(R.id.lvGoodsInfo_goodsinfo_grid).getVisibility());
		assertEquals(View.GONE, dl.getVisibility());
		// An empty result still sets an adapter, then shows the not-found toast.
		itemList("sells", "0", "没有这种东西");
		toast("商品未找到，请换个搜索条件试试");
	}

	@Test // street 2's items in list and grid; a tap opens the item
	public void streetShowsItsItems() throws Exception {
		StreetActivity a = Robolectric.buildActivity(StreetActivity.class, intent("streetid", "2", "title", "服装街")).setup().get();
		ListView lv = a.findViewById(R.id.street_list);
		waitFor(() -> lv.getAdapter() != null);
		JsonArray want = api("action", "street", "streetid", "2").getAsJsonArray("message");
		// The rows must match the server's street answer in both count and order.
		assertEquals(want.size(), lv.getAdapter().getCount());
		for (int n = 0; n < want.size(); n++) {
			assertEquals(str(want.get(n).getAsJsonObject(), "itemid"), ((StreetVo) lv.getAdapter().getItem(n)).getItemid());
		}
		shot(lv, "street");
		a.findViewById(R.id.street_list_style_icon).performClick();
		AbsListView grid = a.findViewById(R.id.street_grid);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// Position 1 in the grid must open the server's second item, so the grid keeps the list's
		// order.
		grid.performItemClick(null, 1, 1);
		assertEquals(str(want.get(1).getAsJsonObject(), "itemid"), nextItem(a));
	}

	@Test // items on sale now with a running countdown, upcoming ones with their start; tap opens
	public void flashSaleShowsNowAndNext() throws Exception {
		ShanActivity a = Robolectric.buildActivity(ShanActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.shan_list);
		waitFor(() -> lv.getAdapter() != null);
		// The items on sale now, in the server's order.
		assertEquals(List.of("13", "18", "2"), ids(lv.getAdapter()));
		// The first row's timer text starts with 剩 once the countdown runs. It can appear only
		// after the row is laid out, so the wait covers both.
		waitFor(() -> lv.getChildCount() > 0 && text(lv.getChildAt(0).findViewById(R.id.timer_view_text)).startsWith("剩"));
		String t = text(lv.getChildAt(0).findViewById(R.id.timer_view_text));
		// A change within 3 seconds shows that the countdown ticks in real time, not only once.
		waitFor(() -> !t.equals(text(lv.getChildAt(0).findViewById(R.id.timer_view_text))), 3000);
		shot(lv, "shan");
		lv.performItemClick(null, 1, 1);
		assertEquals("18", nextItem(a));
		// The upcoming tab refills the same ListView; its rows show their start date followed by
		// 开始 instead of a countdown.
		a.findViewById(R.id.shan_next).performClick();
		assertEquals(List.of("26", "22"), ids(lv.getAdapter()));
		String start = ((HotVo) lv.getAdapter().getItem(0)).getStart_date_fmt();
		waitFor(() -> (start + "开始").equals(text(lv.getChildAt(0).findViewById(R.id.item_shan_time))));
		lv.performItemClick(null, 1, 1);
		assertEquals("22", nextItem(a));
	}

	/**
	 * Rows are cast to HotVo, so only the flash sale adapter fits here.
	 */
	static List<String> ids(Adapter ad) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < ad.getCount(); i++) l.add(((HotVo) ad.getItem(i)).getItemid());
		return l;
	}
}
