// Stand-in for xUtils' BitmapUtils: loads an http(s) URL or a local file path off the main thread into an ImageView.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

public class BitmapUtils {

	public BitmapUtils(Context context) {
	}

	/** A failed load leaves the view as it was. */
	public void display(final ImageView view, final String uri) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			try (InputStream in = uri.startsWith("http://") || uri.startsWith("https://")
					? new URL(uri).openStream() : new FileInputStream(uri)) {
				final Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap != null) main.post(() -> view.setImageBitmap(bitmap));
			} catch (Exception e) {
				// leave the view
			}
		}).start();
	}
}
