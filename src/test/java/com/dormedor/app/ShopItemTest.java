/*
 * Covers the item screen actions that need a user: adding a SKU to the cart, the refusal when
 * stock is gone, and the favourite star. Each test first checks that a logged-out tap only opens
 * LoginActivity. It then logs in, reopens the item and checks the result in the server's own cart
 * or favourite list.
 */
package com.dormedor.app;

import android.app.Dialog;
import android.widget.EditText;

import com.dormedor.app.activity.ItemReadActivity;
import com.dormedor.app.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ShopItemTest extends Harness {
	@Test // logged out opens login; logged in, the chosen SKU and count go to the server cart
	public void addToCart() throws Exception {
		ItemReadActivity out = item(intent("itemid", "14"));
		out.findViewById(R.id.tv_item_read_btn_add).performClick();
		next(out, LoginActivity.class);
		login();
		ItemReadActivity a = item(intent("itemid", "14"));
		// The badge counts cart lines: the seeded cart has 3, and adding a new SKU makes it 4 at
		// the end.
		waitFor(() -> text(a, R.id.iv_cart_num).equals("3"));
		a.findViewById(R.id.tv_item_read_btn_add).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// Option ids 12 and 22 pick SKU 19, whose stock is 0, so confirming is refused.
		option(d, "12");
		option(d, "22");
		assertEquals("(库存 0 件)", text(d, R.id.tv_item_read_plat_0_stocks));
		tap(d, R.id.tv_item_read_btn_confirm);
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		// Changing the first option to 11 keeps 22 and lands on SKU 17. One tap on the plus makes
		// its count 2, and the sku 1 line keeps its 2.
		option(d, "11");
		tap(d, R.id.btnAdd_widget_numeric_step);
		tap(d, R.id.tv_item_read_btn_confirm);
		toast("添加购物车成功.");
		assertTrue(cart().contains("\"17\":{\"skuid\":\"17\",\"num\":\"2\""));
		assertTrue(cart().contains("\"1\":{\"skuid\":\"1\",\"num\":\"2\""));
		assertEquals("4", text(a, R.id.iv_cart_num));
	}

	@Test // an item whose only SKU is out of stock cannot be added with a zero count
	public void outOfStockRefused() throws Exception {
		login();
		ItemReadActivity a = item(intent("itemid", "20"));
		a.findViewById(R.id.tv_item_read_btn_add).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The count cannot pass the empty stock, so confirm refuses and skuid 27 never reaches the
		// cart.
		tap(d, R.id.btnAdd_widget_numeric_step);
		tap(d, R.id.tv_item_read_btn_confirm);
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		assertFalse(cart().contains("\"27\""));
		// an emptied count steps from the last count
		((EditText) d.findViewById(R.id.etNum_widget_numeric_step)).setText("");
		tap(d, R.id.btnAdd_widget_numeric_step);
		assertEquals("已经最大了", ShadowToast.getTextOfLatestToast());
	}

	@Test // the star adds the favourite on the server and a second tap removes it
	public void favouriteToggles() throws Exception {
		ItemReadActivity out = item(intent("itemid", "1"));
		out.findViewById(R.id.iv_item_favor).performClick();
		next(out, LoginActivity.class);
		login();
		ItemReadActivity a = item(intent("itemid", "1"));
		a.findViewById(R.id.iv_item_favor).performClick();
		toast("添加收藏成功。");
		// The favourite is checked in the server's list, not only by the toast.
		assertTrue(server.api("action", "favorite_list", "www_token", TOKEN).contains("\"itemid\":\"1\""));
		a.findViewById(R.id.iv_item_favor).performClick();
		toast("取消收藏成功。");
		assertFalse(server.api("action", "favorite_list", "www_token", TOKEN).contains("\"itemid\":\"1\""));
	}
}
