package com.dormedor.app;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dormedor.app.activity.ItemReadActivity;
import com.dormedor.app.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.dormedor.app.ShopCartTest.TESTER;
import static com.dormedor.app.ShopCartTest.cart;
import static com.dormedor.app.ShopCartTest.idle;
import static com.dormedor.app.ShopCartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopItemTest extends Harness {
	static ItemReadActivity item(String itemid) throws Exception {
		ItemReadActivity a = Robolectric.buildActivity(ItemReadActivity.class,
				new Intent().putExtra("itemid", itemid)).setup().get();
		waitFor(() -> text(a, R.id.tv_item_read_name).length() > 0);
		return a;
	}

	static void option(Dialog d, String optionKey) {
		ArrayList<View> found = new ArrayList<>();
		d.getWindow().getDecorView().findViewsWithText(found, optionKey, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		long t = SystemClock.uptimeMillis();
		found.get(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		found.get(0).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	static void tap(Dialog d, int id) {
		d.findViewById(id).performClick();
		idle();
	}

	@Test // job 10: logged out opens login; logged in, the chosen SKU and count go to the server cart
	public void addToCart() throws Exception {
		ItemReadActivity out = item("14");
		out.findViewById(R.id.tv_item_read_btn_add).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
		login();
		ItemReadActivity a = item("14");
		waitFor(() -> text(a, R.id.iv_cart_num).equals("3"));
		a.findViewById(R.id.tv_item_read_btn_add).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		option(d, "12");
		option(d, "22");
		assertEquals("(库存 0 件)", ((android.widget.TextView) d.findViewById(R.id.tv_item_read_plat_0_stocks)).getText().toString());
		tap(d, R.id.tv_item_read_btn_confirm);
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		option(d, "11");
		tap(d, R.id.btnAdd_widget_numeric_step);
		tap(d, R.id.tv_item_read_btn_confirm);
		waitFor(() -> "添加购物车成功.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(cart().contains("\"17\":{\"skuid\":\"17\",\"num\":\"2\""));
		assertTrue(cart().contains("\"1\":{\"skuid\":\"1\",\"num\":\"2\""));
		assertEquals("4", text(a, R.id.iv_cart_num));
	}

	@Test // an item whose only SKU is out of stock cannot be added with a zero count
	public void outOfStockRefused() throws Exception {
		login();
		ItemReadActivity a = item("20");
		a.findViewById(R.id.tv_item_read_btn_add).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		tap(d, R.id.btnAdd_widget_numeric_step);
		tap(d, R.id.tv_item_read_btn_confirm);
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		assertFalse(cart().contains("\"27\""));
	}

	@Test // job 11: the star adds the favourite on the server and a second tap removes it
	public void favouriteToggles() throws Exception {
		ItemReadActivity out = item("1");
		out.findViewById(R.id.iv_item_favor).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
		login();
		ItemReadActivity a = item("1");
		a.findViewById(R.id.iv_item_favor).performClick();
		waitFor(() -> "添加收藏成功。".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.api("action", "favorite_list", "www_token", TESTER).contains("\"itemid\":\"1\""));
		a.findViewById(R.id.iv_item_favor).performClick();
		waitFor(() -> "取消收藏成功。".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(server.api("action", "favorite_list", "www_token", TESTER).contains("\"itemid\":\"1\""));
	}
}
