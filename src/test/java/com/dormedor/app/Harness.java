package com.dormedor.app;

import android.os.Looper;

import com.dormedor.app.tools.UserInfoTool;
import com.dormedor.app.vo.UserVo;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: before each test the shop server replacement (stubs/server) runs with fresh seed
 * data, and the JVM's http and https proxies point every shop host at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
	/** The seeded user, ready to log in: account (mobile) or username, and password. */
	public static final String ACCOUNT = "13800000000", USERNAME = "tester", PASSWORD = "123456";

	public static ShopServer server;

	@Before
	public void startShop() throws Exception {
		serve();
	}

	/** Starts the server once, points the proxies at it, trusts its certificate and reloads its seed data. */
	public static ShopServer serve() throws Exception {
		if (server == null) {
			server = new ShopServer();
		}
		String port = String.valueOf(server.port());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
		System.clearProperty("http.nonProxyHosts");
		HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
		server.reset();
		return server;
	}

	/** Stores the seeded user as logged in, as LoginActivity would, and returns it. */
	public static UserVo login() {
		JsonObject u = server.user(ACCOUNT);
		UserVo user = new UserVo();
		user.setUsername(u.get("username").getAsString());
		user.setEmail(u.get("email").getAsString());
		user.setMobile(u.get("mobile").getAsString());
		user.setAvatar(u.get("avatar").getAsString());
		user.setWww_token(u.get("www_token").getAsString());
		UserInfoTool.setUser(RuntimeEnvironment.getApplication(), user);
		return user;
	}

	/** The last SMS code the server sent. */
	public static String lastCode() {
		return server.lastCode();
	}

	/** Idles the main looper until done is true, for at most 10 seconds. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		waitFor(done, 10000);
	}

	public static void waitFor(Callable<Boolean> done, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(done.call())) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + millis + " ms");
			}
			Thread.sleep(20);
		}
	}
}
