/*
 * Robolectric tests of the home screen against the server's mobile_home data: what the sections
 * show, how the header colour follows scrolling, where each tap leads, and the fallback to
 * NoNetActivity. home starts MainActivity and waits for main_panner to become visible before any
 * check. The tests then fetch the same mobile_home reply through api and compare the views with
 * its fields. nextItem reads the itemid extra of the ItemReadActivity a tap started.
 */
package com.dormedor.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dormedor.app.activity.*;
import com.dormedor.app.tools.DisplayTool;
import com.dormedor.app.view.MyScrollView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseHomeTest extends Harness {
	static String nextItem(Activity a) {
		return next(a, ItemReadActivity.class).getStringExtra("itemid");
	}

	static MainActivity home() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.main_panner).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test // the home panel shows the server's sections; the header turns red past 120px
	public void homeShowsServerSections() throws Exception {
		MainActivity a = home();
		JsonObject m = api("action", "mobile_home").getAsJsonObject("message");
		JsonArray hot = m.getAsJsonArray("item_hot");
		// The flash-sale block shows the last entry of item_hot, so the expected item is taken
		// from the end of the array.
		JsonObject item = hot.get(hot.size() - 1).getAsJsonObject().getAsJsonObject("item");
		assertEquals(str(item, "name"), text(a.findViewById(R.id.main_shangou_title)));
		// Both prices are the sku's preformatted strings with ￥ in front.
		assertEquals("￥" + str(item.getAsJsonObject("sku"), "discount_rmbs_fmt"), text(a.findViewById(R.id.main_shangou_price)));
		assertEquals("￥" + str(item.getAsJsonObject("sku"), "market_rmbs_fmt"), text(a.findViewById(R.id.main_shangou_market_price)));
		// The hot list's inner row holds one child per item_hot entry.
		assertEquals(hot.size(), ((ViewGroup) ((ViewGroup) a.findViewById(R.id.main_hot_list)).getChildAt(0)).getChildCount());
		assertEquals(m.getAsJsonArray("more").size(), ((GridView) a.findViewById(R.id.main_more_grid)).getAdapter().getCount());
		MyScrollView sv = a.findViewById(R.id.main_scroll_view);
		View header = a.findViewById(R.id.main_header);
		sv.scrollTo(0, 200);
		int c = ((ColorDrawable) header.getBackground()).getColor();
		// OR-ing in full alpha compares only the RGB part, since the alpha depends on the scroll
		// distance; 200 is past the 120px threshold.
		assertEquals(Color.RED, c | 0xff000000);
		assertTrue(Color.alpha(c) > 0);
		sv.scrollTo(0, 0);
		// Back at the top the background is fully transparent.
		assertEquals(0, ((ColorDrawable) header.getBackground()).getAlpha());
		shot(header, "home");
	}

	@Test // no flash sale and seven "more" items: the home loads and the grid has room for four rows
	public void homeWithoutFlashSaleAndOddMore() throws Exception {
		// An empty hot array removes the flash sale; dropping one of the eight more entries leaves
		// the seven the grid must show.
		server.data().add("hot", new JsonArray());
		server.data().getAsJsonObject("home").getAsJsonArray("more").remove(0);
		MainActivity a = home();
		GridView g = a.findViewById(R.id.main_more_grid);
		assertEquals(7, g.getAdapter().getCount());
		// The expected height is four rows of 270dp, converted to pixels with DisplayTool.dp2px.
		assertEquals(DisplayTool.dp2px(a, 270) * 4, g.getLayoutParams().height);
	}

	@Test // each tap starts its screen with the server's ids
	public void homeTapsOpenTheirScreens() throws Exception {
		MainActivity a = home();
		JsonObject m = api("action", "mobile_home").getAsJsonObject("message");
		JsonArray hot = m.getAsJsonArray("item_hot");
		a.findViewById(R.id.main_shangou_buy_btn).performClick();
		assertEquals(str(hot.get(hot.size() - 1).getAsJsonObject(), "itemid"), nextItem(a));
		// Each pair is a view id and the index of the entry it must open in the matching lists
		// array; for example main_single_hot6 opens hot_single[5].
		int[][] slots = {{R.id.main_single_img1, 0}, {R.id.main_single_hot6, 5}, {R.id.main_new_single_img3, 2}};
		String[] lists = {"single", "hot_single", "new_single"};
		for (int n = 0; n < 3; n++) {
			a.findViewById(slots[n][0]).performClick();
			assertEquals(str(m.getAsJsonArray(lists[n]).get(slots[n][1]).getAsJsonObject(), "itemid"), nextItem(a));
		}
		((ViewGroup) a.findViewById(R.id.vp_slider)).getChildAt(0).performClick();
		assertEquals(str(m.getAsJsonArray("carousel").get(0).getAsJsonObject(), "itemid"), nextItem(a));
		GridView more = a.findViewById(R.id.main_more_grid);
		// Grid position 2 must open more[2]; the click needs no row view, so null is passed.
		more.performItemClick(null, 2, 2);
		assertEquals(str(m.getAsJsonArray("more").get(2).getAsJsonObject(), "itemid"), nextItem(a));
		a.findViewById(R.id.main_brand_img2).performClick();
		Intent i = next(a, ItemListActivity.class);
		assertEquals(str(m.getAsJsonArray("brand").get(1).getAsJsonObject(), "brandid"), i.getStringExtra("brandid"));
		// A brand tap sends an empty cateid and a cate tap an empty brandid, so only one of the
		// two extras is set.
		assertEquals("", i.getStringExtra("cateid"));
		a.findViewById(R.id.main_cate_img6).performClick();
		i = next(a, ItemListActivity.class);
		assertEquals(str(m.getAsJsonArray("cate").get(5).getAsJsonObject(), "cateid"), i.getStringExtra("cateid"));
		assertEquals("", i.getStringExtra("brandid"));
		((ViewGroup) ((ViewGroup) a.findViewById(R.id.main_hot_list)).getChildAt(0)).getChildAt(1).performClick();
		next(a, ShanActivity.class);
		int[] streets = {R.id.street1, R.id.street2, R.id.street5, R.id.street9};
		for (int n = 0; n < 4; n++) {
			a.findViewById(streets[n]).performClick();
			// Buttons street1, street2, street5 and street9 must send 1, 2, 5 and 9 as streetid;
			// substring picks the nth character of "1259".
			assertEquals("1259".substring(n, n + 1), next(a, StreetActivity.class).getStringExtra("streetid"));
		}
		// The search icon and the search tab in the footer both open SearchActivity, so
		// SearchActivity appears twice below.
		int[] ids = {R.id.main_search, R.id.main_scan, R.id.llSearch_item_home_footbar, R.id.llCate_item_home_footbar,
				R.id.llCart_item_home_footbar, R.id.llSelf_item_home_footbar};
		Class<?>[] screens = {SearchActivity.class, QrcodeActivity.class, SearchActivity.class, CateActivity.class,
				CartActivity.class, SelfActivity.class};
		for (int n = 0; n < ids.length; n++) {
			a.findViewById(ids[n]).performClick();
			next(a, screens[n]);
		}
	}

	@Test // no network, or a failing server, opens NoNetActivity; its reload starts the home
	public void noNetworkOpensNoNetAndReloadGoesHome() throws Exception {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network MainActivity finishes at once and starts NoNetActivity.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(a.isFinishing());
		NoNetActivity n = follow(a, NoNetActivity.class).get();
		shot(n.findViewById(R.id.tv_reload), "nonet");
		n.findViewById(R.id.tv_reload).performClick();
		next(n, MainActivity.class);
		assertTrue(n.isFinishing());
		// The network is restored so that the second case fails only because of the server; the
		// wait is needed because that failure arrives asynchronously.
		shadowOf(cm).setActiveNetworkInfo(net);
		server.setDown(true);
		MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(b::isFinishing);
		NoNetActivity after = follow(b, NoNetActivity.class).get();
		// The reload button's background colour is checked on the screen reached through the
		// server failure.
		assertEquals(0xFFE4393C, ((ColorDrawable) after.findViewById(R.id.tv_reload).getBackground()).getColor());
	}
}
