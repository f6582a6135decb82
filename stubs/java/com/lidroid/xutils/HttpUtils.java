// Stand-in for xUtils' HttpUtils: sends a request with HttpURLConnection off the main thread, answers on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {

	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				conn.setRequestMethod(method.name());
				if (params != null) params.write(conn);
				int code = conn.getResponseCode();
				if (code / 100 != 2) {
					final String msg = code + " " + conn.getResponseMessage();
					conn.disconnect();
					main.post(() -> callBack.onFailure(new HttpException(msg, null), msg));
					return;
				}
				final String body;
				try (InputStream in = conn.getInputStream()) {
					body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
				main.post(() -> callBack.onSuccess(new ResponseInfo<String>(body)));
			} catch (final Exception e) {
				main.post(() -> callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage()));
			}
		}).start();
	}
}
