package com.dormedor.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dormedor.app.activity.AddrListActivity;
import com.dormedor.app.activity.CartActivity;
import com.dormedor.app.activity.MyOrderActivity;
import com.dormedor.app.activity.OrderConfirmActivity;
import com.dormedor.app.activity.OrderDetailsActivity;
import com.dormedor.app.activity.SelfActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopOrderTest extends Harness {
	static JsonObject order(String orderid, String token) {
		return api("action", "order_read", "orderid", orderid, "www_token", token).getAsJsonObject("message");
	}

	static String lines(JsonObject order) {
		TreeMap<String, String> m = new TreeMap<>();
		for (JsonElement e : order.getAsJsonArray("sku_list")) {
			m.put(e.getAsJsonObject().get("skuid").getAsString(), e.getAsJsonObject().get("buy_num").getAsString());
		}
		return m.toString();
	}

	static OrderConfirmActivity buyNow(String itemid) throws Exception {
		Activity item = item(intent("itemid", itemid));
		item.findViewById(R.id.tv_item_read_btn_buy).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		tap(d, R.id.btnAdd_widget_numeric_step);
		tap(d, R.id.tv_item_read_btn_confirm);
		return follow(item, OrderConfirmActivity.class).get();
	}

	@Test // check-out from the cart: SKUs, total, first address, another picked, order created and its detail opened
	public void checkoutFromCart() throws Exception {
		login();
		CartActivity cartScreen = ShopCartTest.openCart(3);
		cartScreen.findViewById(R.id.cart_go_pay).performClick();
		ActivityController<OrderConfirmActivity> c = follow(cartScreen, OrderConfirmActivity.class);
		OrderConfirmActivity a = c.get();
		waitFor(() -> a.findViewById(R.id.order_c_addr).getVisibility() == View.VISIBLE);
		assertEquals("张三 广东省广州市天河区石牌街道天河路1号", text(a, R.id.order_c_name) + " " + text(a, R.id.order_c_addr_info));
		assertEquals(2, ((ListView) a.findViewById(R.id.order_c_listview)).getCount());
		assertEquals("￥397.00", text(a, R.id.order_c_total_price));
		shot(a, "checkout", R.id.order_c_addr, R.id.order_c_listview, R.id.order_c_message, R.id.order_c_total_price, R.id.order_c_footer_btn);
		a.findViewById(R.id.order_c_addr).performClick();
		AddrListActivity pick = follow(a, AddrListActivity.class).get();
		ListView addrs = pick.findViewById(R.id.lv_addrlist);
		waitFor(() -> addrs.getChildCount() == 2);
		row(addrs, 1).findViewById(R.id.addr_select).performClick();
		assertTrue(pick.isFinishing());
		c.pause().resume();
		waitFor(() -> text(a, R.id.order_c_name).equals("李四"));
		type(a, R.id.order_c_message, "下午送");
		a.findViewById(R.id.order_c_footer_btn).performClick();
		waitFor(a::isFinishing);
		OrderDetailsActivity d = follow(a, OrderDetailsActivity.class).get();
		JsonObject o = order(d.getIntent().getStringExtra("orderid"), TOKEN);
		assertEquals("{1=2, 21=1}", lines(o));
		assertEquals("2 下午送", o.get("recvid").getAsString() + " " + o.get("user_comment").getAsString());
		assertFalse(cart().contains("\"21\"") || cart().contains("\"1\":{"));
		assertTrue(cart().contains("\"19\""));
		waitFor(() -> text(d, R.id.order_d_order_status).equals("处理中"));
		assertEquals("李四 ￥397.00 下午送", text(d, R.id.order_d_recv_name) + " " + text(d, R.id.order_d_total_price)
				+ " " + text(d, R.id.order_d_user_comment));
		assertEquals(2, ((ListView) d.findViewById(R.id.order_d_sku_list)).getCount());
		shot(d, "order", R.id.order_d_order_id, R.id.order_d_addr, R.id.order_d_sku_list, R.id.order_d_total_price,
				R.id.order_d_user_comment, R.id.order_d_btn);
	}

	@Test // check-out by "立即购买": the chosen SKU and count are ordered to the first address; my page's address list then picks nothing
	public void checkoutByBuyNow() throws Exception {
		login();
		OrderConfirmActivity a = buyNow("1");
		waitFor(() -> a.findViewById(R.id.order_c_addr).getVisibility() == View.VISIBLE);
		assertEquals("￥198.00", text(a, R.id.order_c_total_price));
		a.findViewById(R.id.order_c_footer_btn).performClick();
		waitFor(a::isFinishing);
		JsonObject o = order(shadowOf(a).getNextStartedActivity().getStringExtra("orderid"), TOKEN);
		assertEquals("{1=2} 1", lines(o) + " " + o.get("recvid").getAsString());
		SelfActivity self = Robolectric.buildActivity(SelfActivity.class).setup().get();
		tap(self, R.id.self_myaddr);
		assertEquals(View.GONE, row(AccountAddrTest.list(follow(self, AddrListActivity.class).get()), 0).findViewById(R.id.addr_select).getVisibility());
	}

	@Test // without an address nothing is sent and the buyer is led to the address editor; a failed send keeps the screen
	public void checkoutWithoutAddressOrNetwork() throws Exception {
		login("buyer2");
		OrderConfirmActivity a = buyNow("1");
		waitFor(() -> a.findViewById(R.id.order_c_no_addr).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.order_c_footer_btn).performClick();
		idle();
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertTrue(server.api("action", "order_list", "status", "dealing", "page", "1", "pagesize", "10",
				"www_token", "tok-buyer2-0002").contains("\"order_list\":[]"));
		a.findViewById(R.id.order_c_no_addr).performClick();
		assertEquals("0", shadowOf(a).getNextStartedActivity().getStringExtra("recvid"));
		login();
		OrderConfirmActivity b = buyNow("1");
		waitFor(() -> b.findViewById(R.id.order_c_addr).getVisibility() == View.VISIBLE);
		server.setDown(true);
		b.findViewById(R.id.order_c_footer_btn).performClick();
		toast("请检查网络");
		assertFalse(b.isFinishing());
	}

	static MyOrderActivity myOrders(Intent i, int rows) throws Exception {
		MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class, i).setup().get();
		ListView l = a.findViewById(R.id.lv_myorder_list);
		waitFor(() -> l.getAdapter() != null && l.getCount() == rows);
		idle();
		return a;
	}

	static String orderids(ListView l, String status) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.getCount(); i++) {
			assertEquals(status, ((com.dormedor.app.vo.OrderVo) l.getItemAtPosition(i)).getStatus());
			b.append(((com.dormedor.app.vo.OrderVo) l.getItemAtPosition(i)).getOrderid()).append(' ');
		}
		return b.toString().trim();
	}

	@Test // each status tab lists its orders, a scroll to the end loads page 2, a tap opens the detail
	public void myOrdersByStatusPagedAndOpened() throws Exception {
		login();
		MyOrderActivity a = myOrders(null, 10);
		ListView l = a.findViewById(R.id.lv_myorder_list);
		assertEquals("订单编号：1012", text(row(l, 0), R.id.tv_item_order_orderid));
		// the list stops near its end twice before page 2 comes: page 2 is added once
		l.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(l).getOnScrollListener().onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(l).getOnScrollListener().onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		for (int k = 0; k < 5 && l.getCount() == 10; k++) {
			long t = SystemClock.uptimeMillis(), end = System.currentTimeMillis() + 1500;
			float x = l.getWidth() / 2f, y = l.getHeight() - 10;
			l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int j = 1; j <= 10; j++) {
				l.dispatchTouchEvent(MotionEvent.obtain(t, t + j * 100, MotionEvent.ACTION_MOVE, x, y - j * (y - 10) / 10, 0));
			}
			l.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, 10, 0));
			idle();
			waitFor(() -> l.getCount() > 10 || System.currentTimeMillis() > end);
		}
		idle();
		assertEquals("1012 1011 1010 1009 1008 1007 1006 1005 1004 1003 1002 1001", orderids(l, "dealing"));
		int p = l.getLastVisiblePosition();
		l.performItemClick(row(l, p), p, 0);
		assertEquals(text(row(l, p), R.id.tv_item_order_orderid), "订单编号：" + shadowOf(a).getNextStartedActivity().getStringExtra("orderid"));
		a.findViewById(R.id.cancel).performClick();
		MyOrderActivity c = myOrders(shadowOf(a).getNextStartedActivity(), 2);
		assertEquals("1014 1013", orderids(c.findViewById(R.id.lv_myorder_list), "cancel"));
		c.findViewById(R.id.finish).performClick();
		MyOrderActivity f = myOrders(shadowOf(c).getNextStartedActivity(), 2);
		assertEquals("1016 1015", orderids(f.findViewById(R.id.lv_myorder_list), "finish"));
	}

	@Test // the detail shows the order; cancelling a dealing order changes it on the server and drops it from the list
	public void orderDetailAndCancel() throws Exception {
		login();
		MyOrderActivity list = myOrders(null, 10);
		ListView l = list.findViewById(R.id.lv_myorder_list);
		l.performItemClick(row(l, 0), 0, 0);
		OrderDetailsActivity d = follow(list, OrderDetailsActivity.class).get();
		waitFor(() -> text(d, R.id.order_d_order_status).equals("处理中"));
		assertEquals("订单编号：1012 李四 13700000000 浙江省杭州市西湖区灵隐街道灵隐路8号 ￥597.00",
				text(d, R.id.order_d_order_id) + " " + text(d, R.id.order_d_recv_name) + " " + text(d, R.id.order_d_recv_mobile)
						+ " " + text(d, R.id.order_d_addr) + " " + text(d, R.id.order_d_total_price));
		ListView skus = d.findViewById(R.id.order_d_sku_list);
		View sku = skus.getAdapter().getView(0, null, skus);
		assertEquals("晚霞坊 不粘炒锅 32cm x3", text(sku, R.id.order_d_item_name) + " " + text(sku, R.id.order_d_item_num));
		d.findViewById(R.id.order_d_btn).performClick();
		waitFor(() -> text(d, R.id.order_d_order_status).equals("已取消"));
		assertEquals(View.GONE, d.findViewById(R.id.order_d_btn).getVisibility());
		assertEquals("cancel", order("1012", TOKEN).get("status").getAsString());
		assertEquals("1011 1010 1009 1008 1007 1006 1005 1004 1003", orderids(l, "dealing"));
		OrderDetailsActivity done = Robolectric.buildActivity(OrderDetailsActivity.class, intent("orderid", "1015")).setup().get();
		waitFor(() -> text(done, R.id.order_d_order_status).equals("已完成"));
		assertEquals("请尽快发货", text(done, R.id.order_d_user_comment));
		assertEquals(View.GONE, done.findViewById(R.id.order_d_btn).getVisibility());
	}
}
