/*
 * Shows product categories in a WebView page. It posts cate_list to the API and keeps the payload,
 * then loads a bundled HTML page; once that page has loaded, it passes the payload into the page's
 * main() function. Taps on links inside the page are intercepted and turned into keyword searches
 * in ItemListActivity. The request must finish before initWebView runs, so respData is always set
 * before the page calls back.
 */
package com.dormedor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.dormedor.app.R;
import com.dormedor.app.tools.ApiTool;
import com.dormedor.app.tools.WebViewTool;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CateActivity extends Activity{
	@ViewInject(R.id.cate_webview)
	private WebView cate_webview;

	/**
	 * Holds the payload from cate_list, or null when the API returns no message; onPageFinished
	 * reads it.
	 */
	private String respData;
	
	//底部导航栏指针
	@ViewInject(R.id.llHome_item_home_footbar)
	private LinearLayout llHome_item_home_footbar;
	@ViewInject(R.id.llSearch_item_home_footbar)
	private LinearLayout llSearch_item_home_footbar;
	@ViewInject(R.id.llCate_item_home_footbar)
	private LinearLayout llCate_item_home_footbar;
	@ViewInject(R.id.llCart_item_home_footbar)
	private LinearLayout llCart_item_home_footbar;
	@ViewInject(R.id.llSelf_item_home_footbar)
	private LinearLayout llSelf_item_home_footbar;
	
	/**
	 * The back button only closes this screen.
	 */
	@OnClick(R.id.pre_cate)
	public void pre_cate(View v){
		finish();
	}
	//底部导航栏跳转
	@OnClick(R.id.llHome_item_home_footbar)
	public void llHome_item_home_footbar(View v){
		startActivity(new Intent(CateActivity.this, MainActivity.class));
		overridePendingTransition(R.anim.no_anim_out, R.anim.no_anim_in);
		finish();
	}
	@OnClick(R.id.llSearch_item_home_footbar)
	public void llSearch_item_home_footbar(View v){
		startActivity(new Intent(CateActivity.this, SearchActivity.class));
		overridePendingTransition(R.anim.no_anim_out, R.anim.no_anim_in);
		finish();
	}
	@OnClick(R.id.llCart_item_home_footbar)
	public void llCart_item_home_footbar(View v){
		startActivity(new Intent(CateActivity.this, CartActivity.class));
		overridePendingTransition(R.anim.no_anim_out, R.anim.no_anim_in);
		finish();
	}
	@OnClick(R.id.llSelf_item_home_footbar)
	public void llSelf_item_home_footbar(View v){
		startActivity(new Intent(CateActivity.this, SelfActivity.class));
		overridePendingTransition(R.anim.no_anim_out, R.anim.no_anim_in);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cate);
		ViewUtils.inject(this);
		initWidget();
	}
	
	/**
	 * 初始化
	 */
	private void initWidget(){
		//底部导航栏处理
		llHome_item_home_footbar.setSelected(false);
		llSearch_item_home_footbar.setSelected(false);
		llCate_item_home_footbar.setSelected(true);
		llCart_item_home_footbar.setSelected(false);
		llSelf_item_home_footbar.setSelected(false);
		loadCate();
	}
	/**
	 * 加载分类
	 */
	private void loadCate(){
		HttpUtils http = ApiTool.getHttp();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "cate_list");
		http.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/api/app_v1.php", params, new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// respData is assigned before initWebView, so it is already set when
				// onPageFinished injects it.
				respData=ApiTool.getMessage(responseInfo.result.toString());
				initWebView();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(CateActivity.this, "加载数据失败,请检查网络..", Toast.LENGTH_SHORT).show();
				// On a network failure the screen closes instead of showing an empty page.
				finish();
			}
		}); 
	}
	/**
	 * 初始化WebView
	 */
	private void initWebView(){
		WebViewTool.setWebView(this, cate_webview);
		cate_webview.setWebViewClient(new WebViewClient(){
			/**
			 * 重写跳转（js中各按钮）
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//解析url
				String _tmp_keyword = url.replace("http://app.shop.example/", "");
				// The part of the link after the fixed app-host prefix is the search term,
				// URL-decoded: a link ending in red%20shoes searches for "red shoes". A link
				// without that prefix is used whole.
				String _keyword=null;
				try {
					_keyword = URLDecoder.decode(_tmp_keyword, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					Toast.makeText(CateActivity.this, "链接解析出错!", Toast.LENGTH_SHORT).show();
					return true;
				}
				// Page links act only as keyword searches: category and brand are left blank and
				// results are sorted by sales. Returning true stops the WebView from navigating
				// itself.
				Intent itemListIntent = new Intent(CateActivity.this,ItemListActivity.class);
				itemListIntent.putExtra("title", _keyword);
				itemListIntent.putExtra("cateid", "");
				itemListIntent.putExtra("orderby", "sells");
				itemListIntent.putExtra("type", "0");
				itemListIntent.putExtra("brandid", "");
				itemListIntent.putExtra("keyword", _keyword);
				startActivity(itemListIntent);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after each page load. toJsonArgument re-serialises the payload so it goes
				// into the script call as a JSON literal rather than raw text.
				cate_webview.loadUrl("javascript:main(" + toJsonArgument(respData) + ")");
				super.onPageFinished(view, url);
			}
		});
		try {
			cate_webview.loadUrl("file:///android_asset/www/cate.html");
		} catch (Exception e) {
			Toast.makeText(CateActivity.this, "加载失败, 请重试..", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	/**
	 * 将服务器返回的数据转为JSON字面量
	 */
	private String toJsonArgument(String data) {
		// Null or unparsable data becomes the script literal null, so main() gets a well-formed
		// argument either way.
		if (data == null) {
			return "null";
		}
		try {
			// Parsing and writing again yields valid compact JSON, so {"a": 1} becomes {"a":1}.
			return ApiTool.getGson().toJson(new JsonParser().parse(data));
		} catch (JsonParseException e) {
			return "null";
		}
	}
}
