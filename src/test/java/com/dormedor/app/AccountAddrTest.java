/*
 * Robolectric tests of the shipping-address screens, run against the tests' shop server: the list
 * screen, its pick-for-order mode, and the editor's create and update paths. Each test logs in,
 * starts an activity, waits for its server answers, then checks the views. It reads the server's
 * state back through address rather than trusting the screen. The editor tests depend on the four
 * region spinners filling one after another, so cascaded waits for a settled selection before the
 * test touches them.
 */
package com.dormedor.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.dormedor.app.activity.AddrEditActivity;
import com.dormedor.app.activity.AddrListActivity;
import com.dormedor.app.tools.UserInfoTool;
import com.dormedor.app.vo.ChildAddrVo;
import com.dormedor.app.vo.UserVo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountAddrTest extends Harness {
	/** The server's address of that recvid, or null. */
	static JsonObject address(String recvid) {
		// Queries recv_addr_read on every call, so the result reflects the latest deletes and
		// saves; the linear scan returns the first entry whose recvid matches.
		for (JsonElement e : api("action", "recv_addr_read", "www_token", TOKEN).getAsJsonArray("message")) {
			if (e.getAsJsonObject().get("recvid").getAsString().equals(recvid)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * Joins the four region ids and the pre text, e.g. "100/120/121/0 广东省深圳市南山区", the form the
	 * create and edit tests compare.
	 */
	static String regions(JsonObject a) {
		return a.get("province").getAsString() + "/" + a.get("city").getAsString() + "/"
				+ a.get("district").getAsString() + "/" + a.get("town").getAsString() + " " + a.get("pre").getAsString();
	}

	/** The names the four spinners show, joined with "/". */
	static String shown(Activity a) {
		StringBuilder s = new StringBuilder();
		for (int id : new int[] { R.id.sp_sheng, R.id.sp_shi, R.id.sp_qu, R.id.sp_jie }) {
			Object item = ((Spinner) a.findViewById(id)).getSelectedItem();
			// A spinner with nothing selected gives a null String, which StringBuilder appends as
			// "null", so an unfilled level shows up in the joined text instead of throwing.
			s.append(s.length() > 0 ? "/" : "").append(item == null ? null : ((ChildAddrVo) item).getName());
		}
		return s.toString();
	}

	/** Waits for the spinners to show these names and to stay so while late answers come in. */
	static void cascaded(Activity a, String names) throws Exception {
		waitFor(() -> shown(a).equals(names));
		// The pause after the first match lets late server answers arrive; the final assert fails
		// if one of them reset a lower spinner after the match.
		settle(700);
		assertEquals(names, shown(a));
	}

	static Activity editor(String recvid) {
		return Robolectric.buildActivity(AddrEditActivity.class, intent("recvid", recvid)).setup().get();
	}

	static ListView list(Activity a) throws Exception {
		ListView lv = a.findViewById(R.id.lv_addrlist);
		// Waiting for two rows covers the asynchronous load; the tests expect the logged-in user
		// to have addresses with recvid 1 and 2.
		waitFor(() -> lv.getChildCount() == 2);
		return lv;
	}

	// The server's addresses listed; tap edits, "new" creates, a swipe deletes on the server
	@Test
	public void addresses() throws Exception {
		login();
		Activity a = Robolectric.buildActivity(AddrListActivity.class).setup().get();
		ListView lv = list(a);
		assertEquals("李四", text(lv.getChildAt(1), R.id.addr_name));
		assertEquals("广东省广州市天河区石牌街道天河路1号", text(lv.getChildAt(0), R.id.addr_pre));
		assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.addr_select).getVisibility());
		// Position 1 is the second row, recvid 2 (李四), which the editor receives as the recvid
		// string extra.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent edit = next(a, AddrEditActivity.class);
		assertEquals("2", edit.getStringExtra("recvid"));
		a.findViewById(R.id.tv_addrlist_new).performClick();
		// recvid "0" is the value the editor is opened with to create an address, as editor("0")
		// does in createAddress.
		assertEquals("0", shadowOf(a).getNextStartedActivity().getStringExtra("recvid"));

		// Deleting row 0 removes recvid 1 on the server while recvid 2 stays, as the next two
		// asserts check.
		swipeDelete(lv, 0);
		toast("删除成功");
		assertNull(address("1"));
		assertEquals("李四", address("2").get("name").getAsString());
	}

	// In check-out, with MyApp.addrId set, the rows offer pick buttons and a tap returns that recvid
	@Test
	public void pickForOrder() throws Exception {
		login();
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		app.addrId = "1";
		Activity a = Robolectric.buildActivity(AddrListActivity.class).setup().get();
		View pick = list(a).getChildAt(1).findViewById(R.id.addr_select);
		assertEquals(View.VISIBLE, pick.getVisibility());
		// Picking row 1 writes its recvid into the application-wide addrId and finishes the list,
		// so the screen that opened the list can read the choice.
		pick.performClick();
		assertEquals("2", app.addrId);
		assertTrue(a.isFinishing());
	}

	// Spinners cascade from the server (a district without towns gives the placeholder); checks; create
	@Test
	public void createAddress() throws Exception {
		login();
		Activity a = editor("0");
		cascaded(a, "广东省/广州市/天河区/石牌街道");
		((Spinner) a.findViewById(R.id.sp_shi)).setSelection(1);
		// The second city refills district and town. 南山区 has no towns on the server, so the town
		// spinner holds the 无数据 placeholder.
		cascaded(a, "广东省/深圳市/南山区/无数据");
		type(a, R.id.et_addr_name, "王五");
		a.findViewById(R.id.tv_addr_ok).performClick();
		// A missing phone number is refused locally before any request, so the latest toast can be
		// read at once.
		assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_addr_mobile, "13600000000");
		type(a, R.id.et_addr_address, "科技园1号");
		type(a, R.id.et_addr_postcode, "518000");
		a.findViewById(R.id.tv_addr_ok).performClick();
		toast("收货人地址添加成功");
		assertTrue(a.isFinishing());
		// The new address is expected as recvid 3, the one after the two existing addresses.
		JsonObject made = address("3");
		// The placeholder town is saved as id 0, and pre holds the three named regions joined
		// together.
		assertEquals("100/120/121/0 广东省深圳市南山区", regions(made));
		assertEquals("王五 13600000000 科技园1号 518000", made.get("name").getAsString() + " " + made.get("mobile").getAsString()
				+ " " + made.get("address").getAsString() + " " + made.get("postcode").getAsString());
	}

	// Editing shows the saved fields and regions preselected, then updates the address on the server
	@Test
	public void editAddress() throws Exception {
		login();
		Activity a = editor("2");
		cascaded(a, "浙江省/杭州市/西湖区/灵隐街道");
		shot(a, "addr", R.id.et_addr_name, R.id.et_addr_mobile, R.id.sp_sheng, R.id.sp_shi, R.id.sp_qu, R.id.sp_jie,
				R.id.et_addr_address, R.id.et_addr_postcode, R.id.tv_addr_ok);
		assertEquals("李四", text(a, R.id.et_addr_name));
		((Spinner) a.findViewById(R.id.sp_jie)).setSelection(1);
		type(a, R.id.et_addr_name, "李四娘");
		a.findViewById(R.id.tv_addr_ok).performClick();
		toast("收货人地址更新成功");
		JsonObject saved = address("2");
		// Selecting the second town changed only the town id, to 2112 (北山街道); province, city and
		// district keep 200/210/211.
		assertEquals("200/210/211/2112 浙江省杭州市西湖区北山街道", regions(saved));
		assertEquals("李四娘", saved.get("name").getAsString());

		// an expired token: the editor shows the server's refusal
		UserVo u = login();
		// With a token the server rejects stored, a freshly opened editor's load fails and shows
		// the server's 请先登录 text.
		u.setWww_token("expired");
		UserInfoTool.setUser(a, u);
		editor("2");
		toast("请先登录");
	}
}
