/*
 * Robolectric tests of the personal page: its logged-in and logged-out states, avatar upload from
 * the camera and from the album, and the favourites list. Album is a content provider the avatar
 * test registers under the media authority. The static albumFile decides whether a picked image
 * URI resolves to a file. Uploaded bytes are read back from the server and compared with what the
 * test wrote.
 */
package com.dormedor.app;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dormedor.app.activity.AddrListActivity;
import com.dormedor.app.activity.ItemReadActivity;
import com.dormedor.app.activity.LoginActivity;
import com.dormedor.app.activity.MainActivity;
import com.dormedor.app.activity.MyFavActivity;
import com.dormedor.app.activity.MyOrderActivity;
import com.dormedor.app.activity.SelfActivity;
import com.dormedor.app.activity.SetActivity;
import com.dormedor.app.tools.UserInfoTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountSelfTest extends Harness {
	/**
	 * Written as the picture's content; the upload assertions compare the server's copy with these
	 * bytes one by one.
	 */
	static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R' };

	/** The picture the album's content provider points at. */
	static File albumFile;

	public static class Album extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// With albumFile null the cursor has the DATA column but no rows, so the app's lookup
			// for the picked URI finds no path.
			if (albumFile != null) c.addRow(new Object[] { albumFile.getPath() });
			return c;
		}
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Clicks the view and returns the class name of the activity it started, taking that intent so
	 * the next call sees only its own click.
	 */
	static String opens(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	// Logged in the page shows name, mobile and avatar and opens the four screens; logged out they open login
	@Test
	public void myPage() throws Exception {
		login();
		Activity a = Robolectric.buildActivity(SelfActivity.class).setup().get();
		assertEquals(USERNAME, text(a, R.id.self_username));
		assertEquals(ACCOUNT, text(a, R.id.self_mobile));
		// The avatar loads asynchronously, so the screenshot waits until the image view has a
		// drawable.
		waitFor(() -> ((ImageView) a.findViewById(R.id.self_avatar)).getDrawable() != null);
		shot(a, "self", R.id.self_avatar, R.id.self_username, R.id.self_mobile, R.id.self_upload, R.id.self_myorder,
				R.id.self_myfav, R.id.self_myaddr, R.id.self_setting, R.id.llSelf_item_home_footbar);
		assertEquals(MyOrderActivity.class.getName(), opens(a, R.id.self_myorder));
		assertEquals(MyFavActivity.class.getName(), opens(a, R.id.self_myfav));
		assertEquals(AddrListActivity.class.getName(), opens(a, R.id.self_myaddr));
		assertEquals(SetActivity.class.getName(), opens(a, R.id.self_setting));

		// After logout a new SelfActivity shows the logged-out header, and each account entry
		// opens login instead of its own screen.
		UserInfoTool.Logout(a);
		Activity out = Robolectric.buildActivity(SelfActivity.class).setup().get();
		assertEquals(View.VISIBLE, out.findViewById(R.id.self_head).getVisibility());
		assertEquals(View.GONE, out.findViewById(R.id.self_head_in).getVisibility());
		for (int id : new int[] { R.id.self_go_login, R.id.self_myorder, R.id.self_myfav, R.id.self_myaddr }) {
			assertEquals(LoginActivity.class.getName(), opens(out, id));
		}
	}

	// A camera photo, then an album picture, upload; the server keeps each and the avatar path is stored
	@Test
	public void avatar() throws Exception {
		// Logs in as buyer2, whose upload is expected at /upload/avatar/2.jpg and whose server
		// record is found by mobile 13900000000.
		login("buyer2");
		ActivityController<SelfActivity> c = Robolectric.buildActivity(SelfActivity.class).setup();
		Activity a = c.get();
		ShadowActivity sa = shadowOf(a);

		a.findViewById(R.id.self_upload).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_upload_pai).performClick();
		ShadowActivity.IntentForResult camera = sa.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// No camera runs; the test writes the photo itself to the file URI the app passed as
		// EXTRA_OUTPUT.
		Files.write(new File(out.getPath()).toPath(), PNG);
		// the system destroys my page while the camera runs and makes it anew for the result
		Bundle saved = new Bundle();
		// Saving state and destroying the activity makes a new instance handle the result, so
		// anything it needs, such as where the photo was written, must come through the bundle.
		c.pause().stop().saveInstanceState(saved).destroy();
		c = Robolectric.buildActivity(SelfActivity.class).create(saved).start().restoreInstanceState(saved);
		a = c.get();
		sa = shadowOf(a);
		// The result is delivered before resume, the order Android uses when returning to a
		// recreated activity.
		sa.receiveResult(camera.intent, Activity.RESULT_OK, null);
		c.resume();
		toast("更新头像成功");
		assertArrayEquals(PNG, server.upload("/upload/avatar/2.jpg"));
		// The server stores the avatar as this relative path, and the app copies the same string
		// into the stored user.
		assertEquals("./upload/avatar/2.jpg", server.user("13900000000").get("avatar").getAsString());
		assertEquals("./upload/avatar/2.jpg", UserInfoTool.getUser(a).getAvatar());

		// an album that finds no such picture uploads nothing
		Robolectric.setupContentProvider(Album.class, "media");
		albumFile = null;
		a.findViewById(R.id.self_upload).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_upload_xiangce).performClick();
		sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "5")));
		// The server still holds the camera photo, which shows that the failed lookup uploaded
		// nothing.
		assertArrayEquals(PNG, server.upload("/upload/avatar/2.jpg"));

		albumFile = File.createTempFile("album", ".png");
		// Arrays.copyOf pads to 40 bytes with zeros, so the album file differs from the camera
		// photo and the final wait can tell the two uploads apart.
		byte[] album = Arrays.copyOf(PNG, 40);
		Files.write(albumFile.toPath(), album);
		a.findViewById(R.id.self_upload).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_upload_xiangce).performClick();
		ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		sa.receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "5")));
		// Waited for rather than asserted, because the album upload completes asynchronously.
		waitFor(() -> Arrays.equals(album, server.upload("/upload/avatar/2.jpg")));
	}

	// The server's favourites list; a tap opens the item; a swipe deletes on the server; empty leads to shopping
	@Test
	public void favourites() throws Exception {
		login();
		Activity a = Robolectric.buildActivity(MyFavActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.lv_favor);
		waitFor(() -> lv.getChildCount() == 1);
		// The single row's name must equal the first favourite the server lists for this token.
		assertEquals(str(api("action", "favorite_list", "www_token", TOKEN).getAsJsonArray("message").get(0).getAsJsonObject(), "name"),
				text(lv, R.id.name_favor));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// The tapped favourite's item id reaches the item screen as the itemid extra.
		assertEquals("3", next(a, ItemReadActivity.class).getStringExtra("itemid"));

		swipeDelete(lv, 0);
		toast("取消收藏成功");
		// After the swipe the server's list is empty, compared as the raw JSON reply.
		assertEquals("{\"code\":\"0\",\"message\":[]}", server.api("action", "favorite_list", "www_token", TOKEN));
		Activity empty = Robolectric.buildActivity(MyFavActivity.class).setup().get();
		// A fresh screen over the now empty list shows fav_nodata and hides the list, and that
		// view leads to MainActivity.
		waitFor(() -> empty.findViewById(R.id.fav_nodata).getVisibility() == View.VISIBLE);
		assertFalse(empty.findViewById(R.id.lv_favor).isShown());
		assertEquals(MainActivity.class.getName(), opens(empty, R.id.fav_nodata));
	}
}
