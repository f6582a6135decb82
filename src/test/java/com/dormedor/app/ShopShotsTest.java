package com.dormedor.app;

import android.app.Activity;
import android.view.View;

import com.dormedor.app.activity.OrderConfirmActivity;
import com.dormedor.app.activity.OrderDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopShotsTest extends Harness {
	@Test // screenshots of the cart, check-out and order detail in target/shots, each with its parts on screen
	public void cartCheckoutAndOrderShots() throws Exception {
		login();
		Activity cart = ShopCartTest.openCart(3);
		shot(cart, "cart", R.id.lv_cart_list, R.id.cart_total_price, R.id.cart_go_pay, R.id.cart_btn);
		cart.findViewById(R.id.cart_go_pay).performClick();
		OrderConfirmActivity c = follow(cart, OrderConfirmActivity.class).get();
		waitFor(() -> c.findViewById(R.id.order_c_addr).getVisibility() == View.VISIBLE);
		shot(c, "checkout", R.id.order_c_addr, R.id.order_c_listview, R.id.order_c_message, R.id.order_c_total_price, R.id.order_c_footer_btn);
		OrderDetailsActivity d = Robolectric.buildActivity(OrderDetailsActivity.class, intent("orderid", "1001")).setup().get();
		waitFor(() -> text(d, R.id.order_d_order_status).length() > 0);
		shot(d, "order", R.id.order_d_order_id, R.id.order_d_addr, R.id.order_d_sku_list, R.id.order_d_total_price,
				R.id.order_d_user_comment, R.id.order_d_btn);
	}
}
