/*
 * Applies one fixed configuration to a WebView. It enables JavaScript, DOM storage and file
 * access, and turns on an app cache kept in the app's private cache directory. It also sets
 * default cache mode, overview-mode loading and UTF-8 text decoding.
 */
package com.dormedor.app.tools;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;

public class WebViewTool {
	public static void setWebView(Context context,WebView webview){
		WebSettings webSettings=webview.getSettings();
		
		// A default WebChromeClient is attached so browser-level events such as JavaScript dialogs
		// have a client to go to.
		webview.setWebChromeClient(new WebChromeClient());
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(false);
		webSettings.setRenderPriority(RenderPriority.HIGH);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		// The cache limit is 1024*1024*8 = 8,388,608 bytes, that is 8 MB.
		webSettings.setAppCacheMaxSize(1024*1024*8);
		String appCachePath = context.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(appCachePath);
		webSettings.setAllowFileAccess(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setLoadWithOverviewMode(true);
		
	}
}
