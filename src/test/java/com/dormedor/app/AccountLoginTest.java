/*
 * Robolectric tests of the account entry screens: password login, WeChat login, registration and
 * password reset, plus what happens when the shop server is down. Each screen is driven by typing
 * into fields and clicking. Outcomes are read from toasts, from whether the activity finishes, and
 * from the user UserInfoTool stores, which is checked against the server's own records. Checks
 * refused locally read the latest toast directly, while those that depend on a server reply go
 * through toast. Verification codes come from lastCode, and wrong derives a code that cannot
 * match.
 */
package com.dormedor.app;

import android.app.Activity;
import android.content.Intent;

import com.dormedor.app.activity.FindActivity;
import com.dormedor.app.activity.LoginActivity;
import com.dormedor.app.activity.PassUpdateActivity;
import com.dormedor.app.activity.RegActivity;
import com.dormedor.app.activity.SelfActivity;
import com.dormedor.app.tools.UserInfoTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountLoginTest extends Harness {
	static String wrong(String code) {
		// Returns a code that differs from the real one: 000000, unless the real code is 000000,
		// in which case 111111.
		return code.equals("000000") ? "111111" : "000000";
	}

	/** Logs in through the login screen; returns the screen (finishing on success). */
	static Activity loginAs(String account, String password) {
		// A fresh LoginActivity for each attempt keeps earlier typed fields from carrying over
		// between tries.
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.etUid_login, account);
		type(a, R.id.etPwd_login, password);
		a.findViewById(R.id.tvLogin_login).performClick();
		return a;
	}

	static String stored() {
		// Reads the token from the persisted user, so it reflects what a successful login or
		// registration wrote.
		return UserInfoTool.getUser(RuntimeEnvironment.getApplication()).getWww_token();
	}

	// Empty account and short password refused locally, wrong pair shows the server's text, right pair stores the user
	@Test
	public void passwordLogin() throws Exception {
		loginAs("", PASSWORD);
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		// Five characters is below the minimum of six, so this is refused before any request.
		loginAs(ACCOUNT, "12345");
		assertEquals("密码应为6-16位字母或数字", ShadowToast.getTextOfLatestToast());
		// A well-formed but wrong password reaches the server; the screen must stay open and no
		// login be recorded.
		Activity wrong = loginAs(ACCOUNT, "654321");
		toast("账号或密码错误");
		assertFalse(wrong.isFinishing());
		assertFalse(UserInfoTool.isLogin(wrong));
		shot(wrong, "login", R.id.etUid_login, R.id.etPwd_login, R.id.tvLogin_login, R.id.tvRegister_login, R.id.find_login,
				R.id.weixin_login);
		// Logging in with USERNAME rather than ACCOUNT shows that either identifier is accepted;
		// the stored mobile still equals ACCOUNT.
		Activity ok = loginAs(USERNAME, PASSWORD);
		waitFor(ok::isFinishing);
		assertEquals("tok-tester-0001", stored());
		assertEquals(ACCOUNT, UserInfoTool.getUser(ok).getMobile());
	}

	// Shop unreachable: login and the password change say "请检查网络" and stay open
	@Test
	public void shopDown() throws Exception {
		// With the server down the request gets no answer, which both screens report as 请检查网络.
		server.setDown(true);
		Activity a = loginAs(ACCOUNT, PASSWORD);
		toast("请检查网络");
		assertFalse(a.isFinishing() || UserInfoTool.isLogin(a));
		login();
		// Clearing toasts keeps the first 请检查网络 from satisfying the password-change check.
		ShadowToast.reset();
		Activity p = Robolectric.buildActivity(PassUpdateActivity.class).setup().get();
		type(p, R.id.pass_update_old_pass, PASSWORD);
		type(p, R.id.pass_update_new_pass, "654321");
		p.findViewById(R.id.pass_update_ok).performClick();
		toast("请检查网络");
		assertFalse(p.isFinishing());
	}

	// The WeChat stand-in authorises and plat_user_login logs in the user of its openid
	@Test
	public void wechatLogin() throws Exception {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.weixin_login).performClick();
		waitFor(a::isFinishing);
		assertEquals("wxuser", UserInfoTool.getUser(a).getUsername());
		// The stored token must equal the one the server holds for wxuser, and that user must
		// carry the openid the login sent.
		assertEquals(server.user("wxuser").get("www_token").getAsString(), stored());
		assertEquals("wx-standin-openid", server.user("wxuser").get("openid").getAsString());
	}

	// Mobile checked, code sent, wrong code shows the server's text, right code lands on my page logged in
	@Test
	public void register() throws Exception {
		Activity a = Robolectric.buildActivity(RegActivity.class).setup().get();
		// Ten digits, one short of a mobile number, is refused before a code is requested.
		type(a, R.id.etUsername_regist, "1360000000");
		a.findViewById(R.id.tvGet_verify).performClick();
		assertEquals("请正确填写手机号", ShadowToast.getTextOfLatestToast());
		type(a, R.id.etUsername_regist, "13600000000");
		a.findViewById(R.id.tvGet_verify).performClick();
		toast("验证码已发送");
		type(a, R.id.etPwd_regist, "abc12345");
		type(a, R.id.verify_regist, wrong(lastCode()));
		a.findViewById(R.id.tvRegist_regist).performClick();
		toast("验证码错误");
		// The wrong code must not create the account, so the server has no user for that mobile
		// yet.
		assertNull(server.user("13600000000"));
		type(a, R.id.verify_regist, lastCode());
		a.findViewById(R.id.tvRegist_regist).performClick();
		waitFor(a::isFinishing);
		// Successful registration finishes and starts SelfActivity; rebuilding that screen from
		// the captured intent shows the new mobile.
		Intent next = next(a, SelfActivity.class);
		assertEquals(server.user("13600000000").get("www_token").getAsString(), stored());
		Activity self = Robolectric.buildActivity(SelfActivity.class, next).setup().get();
		assertEquals("13600000000", text(self, R.id.self_mobile));
	}

	// From login, code then new password; the new password logs in, the old one no longer does
	@Test
	public void resetPassword() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.find_login).performClick();
		// The reset screen is built from the intent the login link started, so it opens the way a
		// user would reach it.
		Activity a = Robolectric.buildActivity(FindActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		type(a, R.id.find_name, ACCOUNT);
		a.findViewById(R.id.tv_find_verfy).performClick();
		toast("验证码已发送");
		type(a, R.id.find_pass, "654321");
		type(a, R.id.et_find_verfy, wrong(lastCode()));
		a.findViewById(R.id.find_ok).performClick();
		toast("验证码错误");
		assertFalse(a.isFinishing());
		type(a, R.id.et_find_verfy, lastCode());
		a.findViewById(R.id.find_ok).performClick();
		waitFor(a::isFinishing);
		// Logging out first makes the following two logins test the credentials and not a session
		// that already exists.
		UserInfoTool.Logout(a);
		loginAs(ACCOUNT, PASSWORD);
		toast("账号或密码错误");
		Activity ok = loginAs(ACCOUNT, "654321");
		waitFor(ok::isFinishing);
		assertTrue(UserInfoTool.isLogin(ok));
	}
}
