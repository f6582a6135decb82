/*
 * Shared base for the app's Robolectric tests. Each test begins with serve(), which sends the
 * JVM's http and https traffic to the stub shop server and resets its data, and ends with a check
 * that the server saw no secret in cleartext. Server answers reach the screens asynchronously, so
 * the helpers wait by idling the main looper in a real-time loop (waitFor, settle, toast, item)
 * rather than idling once. The other helpers log in without the login screen, read the server's
 * JSON, build and follow intents, find views in activities, dialogs or views, imitate touches and
 * write screenshots.
 */
package com.dormedor.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dormedor.app.activity.ItemReadActivity;
import com.dormedor.app.tools.UserInfoTool;
import com.dormedor.app.view.SkuView;
import com.dormedor.app.vo.UserVo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: before each test the shop server replacement (stubs/server) runs with fresh seed
 * data, and the JVM's http and https proxies point every shop host at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
	/** The seeded user, ready to log in: account (mobile) or username, password and token. */
	public static final String ACCOUNT = "13800000000", USERNAME = "tester", PASSWORD = "123456", TOKEN = "tok-tester-0001";

	/**
	 * Static, so one server serves every test; serve creates it on first use and resets it on each
	 * call.
	 */
	public static ShopServer server;

	@Before
	public void startShop() throws Exception {
		serve();
	}

	/** No token or password went over plain http during the test. */
	@After
	public void noSecretInCleartext() {
		// Comparing with an empty list makes a failure print what the server caught.
		assertEquals(new ArrayList<String>(), server.cleartext());
	}

	/** Starts the server once, points the proxies at it, trusts its certificate and reloads its seed data. */
	public static ShopServer serve() throws Exception {
		// Created only once; later calls reuse the same server and port and only reset it.
		if (server == null) {
			server = new ShopServer();
		}
		String port = String.valueOf(server.port());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
		// Clearing the exclusion list leaves no host outside the proxy, so every request reaches
		// the server.
		System.clearProperty("http.nonProxyHosts");
		// The default applies to HttpsURLConnection objects created after this call, so it must
		// run before any screen starts.
		HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
		// The reset runs on every call, so each test starts from the seed data whatever earlier
		// tests changed on the server.
		server.reset();
		return server;
	}

	/** Stores the seeded user as logged in, as LoginActivity would, and returns it. */
	public static UserVo login() {
		return login(ACCOUNT);
	}

	/** Stores the seeded user of this account or username as logged in, and returns it. */
	public static UserVo login(String account) {
		// A field missing from the server's user makes get return null and the getAsString below
		// fail, so every field read here must be seeded.
		JsonObject u = server.user(account);
		UserVo user = new UserVo();
		user.setUsername(u.get("username").getAsString());
		user.setEmail(u.get("email").getAsString());
		user.setMobile(u.get("mobile").getAsString());
		user.setAvatar(u.get("avatar").getAsString());
		user.setWww_token(u.get("www_token").getAsString());
		// The user is saved straight into the app's stored user, so screens started afterwards see
		// a logged-in user without any login request.
		UserInfoTool.setUser(RuntimeEnvironment.getApplication(), user);
		return user;
	}

	/** The last SMS code the server sent. */
	public static String lastCode() {
		return server.lastCode();
	}

	/** The server's answer to these parameters, as JSON. */
	public static JsonObject api(String... kv) {
		// Fails if the answer is not a JSON object.
		return JsonParser.parseString(server.api(kv)).getAsJsonObject();
	}

	public static String str(JsonObject o, String k) {
		return o.get(k).getAsString();
	}

	/** The seeded user's cart on the server, as its JSON text. */
	public static String cart() {
		// Tests search this raw text for fragments, so key order and spacing in the server's
		// output are part of their checks.
		return server.api("action", "cart_read", "www_token", TOKEN);
	}

	/** Idles the main looper until done is true, for at most 10 seconds. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		waitFor(done, 10000);
	}

	public static void waitFor(Callable<Boolean> done, long millis) throws Exception {
		// The condition is checked at least once, even with zero millis, because the deadline test
		// comes after it.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Idling first runs whatever background answers have posted to the main thread, so the
			// condition sees their effect.
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(done.call())) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + millis + " ms");
			}
			// The short sleep gives background threads time to deliver before the next idle.
			Thread.sleep(20);
		}
	}

	/** Idles the main looper for this long in real time, so late answers come in. */
	public static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// The condition only looks at the clock, so the loop keeps idling until the time has
		// passed; a settle longer than the 10 second limit would throw.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Runs the main looper half a second on. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	public static void toast(String expected) throws Exception {
		// A toast may come only after a server answer, so the latest toast text is polled rather
		// than read once.
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** An intent with these string extras: key, value, key, value... */
	public static Intent intent(String... kv) {
		Intent i = new Intent();
		// Pairs are read two at a time; an odd count throws on the last key.
		for (int n = 0; n < kv.length; n += 2) i.putExtra(kv[n], kv[n + 1]);
		return i;
	}

	/** The intent the activity started last, checked to be for that screen. */
	public static Intent next(Activity a, Class<?> c) {
		// Taking the intent removes it from the queue, so a second call sees the one after; if
		// nothing was started, i is null and the call fails.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Starts the screen the activity started last, checked to be of that type. */
	public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		// setup takes the new screen with the captured intent through to resumed and visible.
		return Robolectric.buildActivity(type, next(from, type)).setup();
	}

	/** Opens the item screen and waits for the item's name, or for the screen to close. */
	public static ItemReadActivity item(Intent i) throws Exception {
		ItemReadActivity a = Robolectric.buildActivity(ItemReadActivity.class, i).setup().get();
		// The finishing branch lets an unknown item return here instead of timing out.
		waitFor(() -> text(a, R.id.tv_item_read_name).length() > 0 || a.isFinishing());
		return a;
	}

	/** The view of this id in an activity, a dialog or a view. */
	static View find(Object in, int id) {
		// Any other object is cast to View and throws if it is not one.
		return in instanceof Activity ? ((Activity) in).findViewById(id)
				: in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
	}

	public static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	public static String text(Object in, int id) {
		return text(find(in, id));
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void tap(Object in, int id) {
		// Idling after the click runs what the click posted, over half a second of looper time.
		find(in, id).performClick();
		idle();
	}

	public static View row(ListView l, int pos) {
		// Positions are adapter positions, but children cover only the visible rows; the offset
		// converts one to the other, and an off-screen row gives null.
		return l.getChildAt(pos - l.getFirstVisiblePosition());
	}

	/** Swipes a row of a swipe-menu list to the left and taps its delete item. */
	public static void swipeDelete(ListView l, int pos) {
		// The swipe runs along the row's vertical middle, from 5 px short of the right edge to 5
		// px from the left, so it crosses almost the full width.
		float y = row(l, pos).getTop() + row(l, pos).getHeight() / 2f, w = l.getWidth();
		long t = SystemClock.uptimeMillis();
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 5, y, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 5, y, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 5, y, 0));
		// Idling lets the opened menu lay out; the row's second child then holds the menu, whose
		// first child is the delete item.
		idle();
		((ViewGroup) ((ViewGroup) row(l, pos)).getChildAt(1)).getChildAt(0).performClick();
	}

	/** Taps, as a finger would (the button acts on touch up), the dialog's option showing this text or option key. */
	public static void option(Dialog d, String key) {
		ArrayList<View> found = new ArrayList<>();
		// Android's text search matches parts of texts and descriptions and ignores case, so the
		// loop keeps only SkuViews whose text or description equals the key exactly; otherwise 1
		// would also hit 11 and 12.
		d.getWindow().getDecorView().findViewsWithText(found, key, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		long t = SystemClock.uptimeMillis();
		for (View v : found) {
			if (v instanceof SkuView && (key.equals(text(v)) || key.equals(String.valueOf(v.getContentDescription())))) {
				// Every exact match gets the touch, so two options with the same text would both
				// be tapped.
				v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
				v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
			}
		}
		idle();
	}

	/** Writes target/shots/name.png of the window of an activity or view once settled, each given part checked on screen. */
	public static void shot(Object in, String name, int... parts) throws Exception {
		// Idling and a 400 ms real-time settle let late answers arrive before the picture is
		// taken.
		idle();
		settle(400);
		View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : ((View) in).getRootView();
		for (int id : parts) {
			Rect r = new Rect();
			View v = root.findViewById(id);
			// Each part must be shown and at least partly inside the window, with at least 20
			// visible pixels of height (or its full height when shorter), and must not be cut off
			// at the bottom; a failure names the resource.
			assertTrue(root.getResources().getResourceEntryName(id), v.isShown() && v.getGlobalVisibleRect(r)
					&& r.height() >= Math.min(v.getHeight(), 20) && r.bottom <= root.getHeight());
		}
		png(root, "target/shots/" + name + ".png");
	}

	public static void png(View v, String file) throws Exception {
		// A zero-size view cannot give a bitmap, so a shot must come after layout.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		new File(file).getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
