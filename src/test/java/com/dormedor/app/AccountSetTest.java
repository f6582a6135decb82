/*
 * Robolectric tests of the settings screen and the screens it opens: logout, nickname change,
 * password change, about and share. open taps a row, takes the intent that tap started, and builds
 * that activity by class name. Each test therefore drives the real next screen instead of only
 * checking an intent. Results are confirmed both in the app's stored user and on the server
 * through its API.
 */
package com.dormedor.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dormedor.app.activity.AboutActivity;
import com.dormedor.app.activity.NameUpdateActivity;
import com.dormedor.app.activity.PassUpdateActivity;
import com.dormedor.app.activity.SetActivity;
import com.dormedor.app.tools.MD5Tool;
import com.dormedor.app.tools.UserInfoTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountSetTest extends Harness {
	/**
	 * The rows shown only when logged in; logout checks that they change from VISIBLE to GONE.
	 */
	static final int[] ACCOUNT_ROWS = { R.id.set_name, R.id.set_pass, R.id.set_logout };

	/** Taps a settings row and starts the screen it opens. */
	static Activity open(Activity set, int row) {
		set.findViewById(row).performClick();
		Intent next = shadowOf(set).getNextStartedActivity();
		try {
			// Class.forName resolves the started component, and asSubclass throws
			// ClassCastException if it is not an Activity.
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		} catch (ClassNotFoundException e) {
			// An unresolvable class is turned into a test failure instead of a checked exception.
			throw new AssertionError(e);
		}
	}

	// Logged in the account rows show; logout clears the user and the reopened settings hide them
	@Test
	public void logout() throws Exception {
		login();
		Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		for (int id : ACCOUNT_ROWS) {
			assertEquals(View.VISIBLE, set.findViewById(id).getVisibility());
		}
		shot(set, "settings", R.id.set_name, R.id.set_pass, R.id.set_share, R.id.set_about, R.id.set_logout);
		// Logout restarts settings, so open returns a new SetActivity, in which the account rows
		// must be hidden.
		Activity again = open(set, R.id.set_logout);
		assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
		assertFalse(UserInfoTool.isLogin(set));
		// Logging out leaves a stored user whose username is empty rather than no user at all.
		assertEquals("", UserInfoTool.getUser(set).getUsername());
		assertTrue(again instanceof SetActivity);
		for (int id : ACCOUNT_ROWS) {
			assertEquals(View.GONE, again.findViewById(id).getVisibility());
		}
	}

	// An empty nickname is refused; a new one changes on the server and in the stored user
	@Test
	public void nickname() throws Exception {
		login();
		Activity a = open(Robolectric.buildActivity(SetActivity.class).setup().get(), R.id.set_name);
		assertTrue(a instanceof NameUpdateActivity);
		// Two spaces are refused like an empty name, so whitespace alone is not accepted as a
		// nickname.
		type(a, R.id.name_update_new_name, "  ");
		a.findViewById(R.id.name_update_ok).performClick();
		assertEquals("请输入新的昵称", ShadowToast.getTextOfLatestToast());
		type(a, R.id.name_update_new_name, "newname");
		a.findViewById(R.id.name_update_ok).performClick();
		waitFor(a::isFinishing);
		assertEquals("newname", server.user(ACCOUNT).get("username").getAsString());
		assertEquals("newname", UserInfoTool.getUser(a).getUsername());
	}

	// Lengths checked, a wrong old password refused by the server, then the new password logs in
	@Test
	public void password() throws Exception {
		login();
		Activity a = open(Robolectric.buildActivity(SetActivity.class).setup().get(), R.id.set_pass);
		assertTrue(a instanceof PassUpdateActivity);
		type(a, R.id.pass_update_old_pass, PASSWORD);
		// Seventeen characters is one more than the sixteen allowed, so this is refused locally.
		type(a, R.id.pass_update_new_pass, "12345678901234567");
		a.findViewById(R.id.pass_update_ok).performClick();
		assertEquals("密码应为6-16位字母或数字", ShadowToast.getTextOfLatestToast());
		// A well-formed but wrong old password passes the local checks and is refused by the
		// server.
		type(a, R.id.pass_update_old_pass, "111111");
		type(a, R.id.pass_update_new_pass, "654321");
		a.findViewById(R.id.pass_update_ok).performClick();
		toast("原密码错误");
		// Only the old password is retyped; the new-password field still holds 654321.
		type(a, R.id.pass_update_old_pass, PASSWORD);
		a.findViewById(R.id.pass_update_ok).performClick();
		waitFor(a::isFinishing);
		assertEquals("已成功修改密码", ShadowToast.getTextOfLatestToast());
		// Logging in through the API with 654321 hashed by MD5Tool.string2MD5 checks that the
		// server accepts the new password; code "0" marks success.
		assertTrue(server.api("action", "user_login", "account", ACCOUNT, "password", MD5Tool.string2MD5("654321"))
				.startsWith("{\"code\":\"0\""));
	}

	// About opens and its back closes; share hands the app's title, text and link to the share stand-in
	@Test
	public void aboutAndShare() throws Exception {
		// Runs without logging in, since neither about nor share needs a user.
		Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		Activity about = open(set, R.id.set_about);
		assertTrue(about instanceof AboutActivity);
		about.findViewById(R.id.iv_about_back).performClick();
		assertTrue(about.isFinishing());

		set.findViewById(R.id.set_share).performClick();
		Intent chooser = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share intent travels inside the chooser as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(set.getString(R.string.share), send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The text must begin with the app's description and end with the shop link on a line of
		// its own; the text itself is the failure message.
		assertTrue(text, text.startsWith("优品汇是一个专注于中韩跨境电子商务应用。") && text.endsWith("\nhttp://www.store.example"));
	}
}
