/*
 * Exercises the cart screen with the seeded user's three cart lines, for skus 1, 19 and 21, where
 * 19 is invalid. openCart waits until the adapter is set and exactly that many rows are laid out.
 * pos maps a skuid to its adapter position for Harness.row, so taps reach the right row whatever
 * order the server uses. Changes are checked both on screen and in the server's cart text.
 */
package com.dormedor.app;

import android.view.View;
import android.widget.ListView;

import com.dormedor.app.activity.CartActivity;
import com.dormedor.app.activity.MainActivity;
import com.dormedor.app.vo.Sku_listVo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopCartTest extends Harness {
	static CartActivity openCart(int lines) throws Exception {
		CartActivity a = Robolectric.buildActivity(CartActivity.class).setup().get();
		ListView l = a.findViewById(R.id.lv_cart_list);
		waitFor(() -> l.getAdapter() != null && l.getChildCount() == lines);
		return a;
	}

	static int pos(ListView l, String skuid) {
		for (int i = 0; i < l.getCount(); i++) {
			if (((Sku_listVo) l.getItemAtPosition(i)).getSkuid().equals(skuid)) return i;
		}
		// An absent skuid gives -1, which makes row return null.
		return -1;
	}

	@Test // lines, prices, invalid line, selection and total
	public void cartShowsLinesSelectionAndTotal() throws Exception {
		login();
		CartActivity a = openCart(3);
		ListView l = a.findViewById(R.id.lv_cart_list);
		View one = row(l, pos(l, "1")), bad = row(l, pos(l, "19"));
		// The sku 1 line is 99.00 each, taken twice: 198.
		assertEquals("￥99.00 x2", text(one, R.id.cart_price) + " " + text(one, R.id.cart_num));
		assertEquals("M", text(row(l, pos(l, "21")), R.id.cart_skuname));
		assertEquals(R.drawable.invalid, shadowOf(bad.findViewById(R.id.cart_select).getBackground()).getCreatedFromResId());
		// All valid lines start selected: 198 for sku 1 plus 199 for sku 21 makes 397, and the
		// invalid sku 19 line adds nothing.
		assertEquals("￥397.00", text(a, R.id.cart_total_price));
		shot(a, "cart", R.id.lv_cart_list, R.id.cart_total_price, R.id.cart_go_pay, R.id.cart_btn);
		tap(bad, R.id.cart_select);
		assertEquals("无效商品, 不可选择", ShadowToast.getTextOfLatestToast());
		tap(one, R.id.cart_select);
		// Clearing the sku 1 line leaves 397 - 198 = 199.
		assertEquals("￥199.00", text(a, R.id.cart_total_price));
		// With a line cleared the all-select tag reads 0, so the next tap selects everything again
		// and the one after clears it all.
		assertEquals("0", a.findViewById(R.id.cart_all_select).getTag());
		tap(a, R.id.cart_all_select);
		assertEquals("￥397.00", text(a, R.id.cart_total_price));
		tap(a, R.id.cart_all_select);
		assertEquals("￥0.00", text(a, R.id.cart_total_price));
	}

	@Test // edit mode: counts stay within 1 and the stock, and "完成" saves them on the server
	public void editModeCountsWithinOneAndStock() throws Exception {
		login();
		CartActivity a = openCart(3);
		ListView l = a.findViewById(R.id.lv_cart_list);
		tap(a, R.id.cart_btn);
		assertEquals("删  除", text(a, R.id.cart_go_pay));
		assertEquals(View.VISIBLE, row(l, pos(l, "19")).findViewById(R.id.cart_valid).getVisibility());
		View sku21 = row(l, pos(l, "21")), sku1 = row(l, pos(l, "1"));
		assertEquals(View.VISIBLE, sku21.findViewById(R.id.cart_num_select).getVisibility());
		// The sku 21 line starts at a count of 1 at 199 each; three taps reach its stock of 4, and
		// the fourth tap is refused.
		for (int i = 0; i < 4; i++) tap(row(l, pos(l, "21")), R.id.cart_num_jia);
		assertEquals("已经最大了", ShadowToast.getTextOfLatestToast());
		assertEquals("4", text(row(l, pos(l, "21")), R.id.cart_num_show));
		// The sku 1 line goes from 2 to 1; the second tap is refused at the minimum.
		for (int i = 0; i < 2; i++) tap(row(l, pos(l, "1")), R.id.cart_num_jian);
		assertEquals("已经最小了", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(row(l, pos(l, "1")), R.id.cart_num_show));
		// 4 x 199 + 1 x 99 = 895.
		assertEquals("￥895.00", text(a, R.id.cart_total_price));
		tap(a, R.id.cart_btn);
		// The counts reach the server only after the second tap on cart_btn leaves edit mode, so
		// the cart text is polled.
		waitFor(() -> cart().contains("\"21\":{\"skuid\":\"21\",\"num\":\"4\""));
		assertTrue(cart().contains("\"1\":{\"skuid\":\"1\",\"num\":\"1\""));
	}

	@Test // deleting by swipe and in edit mode removes the lines on the server; the last one empties the cart
	public void deleteBySwipeAndEditMode() throws Exception {
		login();
		CartActivity a = openCart(3);
		ListView l = a.findViewById(R.id.lv_cart_list);
		// The swipe removes the invalid sku 19 line from the server and from the list, leaving 2
		// lines.
		swipeDelete(l, pos(l, "19"));
		waitFor(() -> !cart().contains("\"19\""));
		assertEquals(2, l.getCount());
		tap(a, R.id.cart_btn);
		// Lines start selected, so this tap clears the sku 1 line and delete then removes only the
		// sku 21 line.
		tap(row(l, pos(l, "1")), R.id.cart_select);
		tap(a, R.id.cart_go_pay);
		waitFor(() -> !cart().contains("\"21\""));
		assertTrue(cart().contains("\"1\":{"));
		// The last line sits at position 0; removing it empties the server cart, and the screen
		// swaps its footer for the empty state.
		swipeDelete(l, 0);
		waitFor(() -> cart().contains("购物车是空的"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.cart_nodata).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.cart_footer).getVisibility());
	}

	@Test // logged out and empty cart: the empty state, which leads home
	public void emptyStates() throws Exception {
		CartActivity a = Robolectric.buildActivity(CartActivity.class).setup().get();
		// Logged out, the empty state shows as soon as setup returns, with no wait for the server.
		assertEquals(View.VISIBLE, a.findViewById(R.id.cart_nodata).getVisibility());
		login("buyer2");
		// buyer2 is a seeded user with an empty cart, so here the empty state comes only after the
		// server answers.
		CartActivity b = Robolectric.buildActivity(CartActivity.class).setup().get();
		waitFor(() -> b.findViewById(R.id.cart_nodata).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, b.findViewById(R.id.cart_footer).getVisibility());
		b.findViewById(R.id.cart_nodata).performClick();
		next(b, MainActivity.class);
	}
}
