/*
 * Drives the item detail screen against the shop server and compares what it shows with the
 * server's own answers, so the expectations follow the seed data rather than fixed numbers. The
 * first test logs in, opens item 14, picks options in the SKU dialog through Harness.option, and
 * checks that price, stock and item code follow the choice. It then follows the description link
 * and opens item 13. The other tests cover an unknown item and the QR scanner's two outcomes.
 */
package com.dormedor.app;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import com.dormedor.app.activity.ItemMessageActivity;
import com.dormedor.app.activity.ItemReadActivity;
import com.dormedor.app.activity.QrcodeActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseItemTest extends Harness {
	@Test // the server's item; options change price and stock; description; the next (hot) item starts afresh
	public void itemShowsServerItemAndOptionsChooseSku() throws Exception {
		login();
		ItemReadActivity a = item(intent("itemid", "14"));
		JsonObject vo = api("action", "sku_json_read", "itemid", "14").getAsJsonObject("message");
		// Index 3 of sku_list is the SKU that the black and L options select; the skuid assertion
		// below pins it to 19, so a reordered seed fails there first.
		JsonObject sku19 = vo.getAsJsonArray("sku_list").get(3).getAsJsonObject();
		assertEquals(str(vo, "name"), text(a, R.id.tv_item_read_name));
		// Before any choice the price shown is the first SKU's, index 0 of sku_list.
		assertEquals("￥" + str(vo.getAsJsonArray("sku_list").get(0).getAsJsonObject(), "audit_rmbs_fmt"), text(a, R.id.item_read_audit));
		assertEquals("￥" + str(vo, "market_rmbs_cache_fmt"), text(a, R.id.tv_item_read_market));
		assertEquals(str(vo, "sells"), text(a, R.id.tv_item_read_sells));
		// Without a choice the code carries no SKU part; choosing SKU 19 turns it into 2KR14-19
		// further down.
		assertEquals("2KR14", text(a, R.id.tv_item_read_itemcode));
		// Item 14 has no countdown, unlike hot item 13 at the end, whose timer text must start
		// running.
		assertEquals(View.GONE, a.findViewById(R.id.item_read_timerview).getVisibility());
		shot(a.findViewById(R.id.tv_item_read_name), "itemread");
		a.findViewById(R.id.tv_item_read_btn_add).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		option(d, "黑色");
		option(d, "L");
		assertEquals("19", str(sku19, "skuid"));
		assertEquals("￥" + str(sku19, "audit_rmbs_fmt"), text(d, R.id.tv_item_read_sku_price));
		assertEquals("(库存 " + str(sku19, "plat_0_stocks") + " 件)", text(d, R.id.tv_item_read_plat_0_stocks));
		// The screen behind the dialog takes the chosen SKU's price too, not only the dialog.
		assertEquals("￥" + str(sku19, "audit_rmbs_fmt"), text(a, R.id.item_read_audit));
		assertEquals("2KR14-19", text(a, R.id.tv_item_read_itemcode));
		shot(d.findViewById(R.id.ll_sku), "skudialog");
		a.findViewById(R.id.item_read_message).performClick();
		ItemMessageActivity m = follow(a, ItemMessageActivity.class).get();
		ShadowWebView sw = shadowOf((WebView) m.findViewById(R.id.wv_Item_message));
		// The description reaches the WebView through loadDataWithBaseURL only after the server
		// answers, so the test waits for that call instead of reading it at once.
		waitFor(() -> sw.getLastLoadDataWithBaseURL() != null);
		assertEquals(api("action", "item_message", "itemid", "14").get("message").getAsString(), sw.getLastLoadDataWithBaseURL().data);
		shot(m.findViewById(R.id.wv_Item_message), "message");
		ItemReadActivity hot = item(intent("itemid", "13"));
		// skuMap lives on the Application and outlives a screen; item 13 must hold only its own
		// entry, with nothing left from the options picked on item 14.
		assertEquals(Map.of("色号", "11"), ((MyApp) hot.getApplication()).skuMap);
		assertEquals("￥129.00", text(hot, R.id.item_read_audit));
		waitFor(() -> text(hot, R.id.timer_view_text).startsWith("剩"));
	}

	@Test // an unknown item says so and closes
	public void unknownItemSaysSoAndCloses() throws Exception {
		ItemReadActivity a = item(intent("itemid", "999"));
		assertTrue(a.isFinishing());
		assertEquals("商品不存在或已下架", ShadowToast.getTextOfLatestToast());
	}

	@Test // a scanned item link opens that item; other text says the code is wrong and scans again
	public void qrScanOpensItemOrScansAgain() throws Exception {
		QrcodeActivity q = Robolectric.buildActivity(QrcodeActivity.class).setup().get();
		shot(q.findViewById(R.id.scanner_view), "qrcode");
		// The decoder callback is called directly with a format, the scanned text and null, so no
		// camera frame is needed; the item-14 link must lead to item 14.
		q.onDecodeCompletion("QR_CODE", "http://www.shop.example/item-14.htm", null);
		assertTrue(q.isFinishing());
		ItemReadActivity a = item(next(q, ItemReadActivity.class));
		assertEquals(str(api("action", "sku_json_read", "itemid", "14").getAsJsonObject("message"), "name"), text(a, R.id.tv_item_read_name));
		QrcodeActivity q2 = Robolectric.buildActivity(QrcodeActivity.class).setup().get();
		// Text that is not an item link shows the wrong-code toast with the text in it, starts a
		// fresh scanner and finishes this one.
		q2.onDecodeCompletion("QR_CODE", "hello", null);
		assertEquals("商品编码错误，扫描结果为：hello，请重新扫描。", ShadowToast.getTextOfLatestToast());
		next(q2, QrcodeActivity.class);
		assertTrue(q2.isFinishing());
	}
}
