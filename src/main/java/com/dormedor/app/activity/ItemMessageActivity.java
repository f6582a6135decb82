/*
 * Shows a product's detail text as HTML. onCreate reads the itemid extra, loadItemMessage posts it
 * to the app API, and the success callback renders the returned string in a WebView. The WebView
 * settings are applied inside that callback, just before the content is loaded.
 */
package com.dormedor.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dormedor.app.R;
import com.dormedor.app.tools.ApiTool;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ItemMessageActivity extends Activity
{
    @ViewInject(R.id.wv_Item_message)
    private WebView wv_Item_message;

	/**
     * 点击返回
     * @param v
     */
    @OnClick(R.id.message_back)
    public void message_back(View v) {
        finish();
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ViewUtils.inject(this);
        initWidget();
    }
    
    private void initWidget() {
        String itemid  = getIntent().getStringExtra("itemid");
        loadItemMessage(itemid);
    }
    
    public void loadItemMessage(String itemid)
    {
        HttpUtils http = ApiTool.getHttp();
        RequestParams params = new RequestParams();
        params.addBodyParameter("action", "item_message");
        params.addBodyParameter("itemid", itemid);

        http.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/api/app_v1.php", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The body is unwrapped by ApiTool.getMessage and used as the page markup
                // unchanged.
                String Str =  ApiTool.getMessage(responseInfo.result.toString());
                // JavaScript stays off, so scripts in the returned markup do not run.
                wv_Item_message.getSettings().setJavaScriptEnabled(false);
                wv_Item_message.getSettings().setDefaultTextEncodingName("utf-8");
                wv_Item_message.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
                // Wide viewport with overview mode scales the page to fit the screen width on
                // load, and NARROW_COLUMNS reflows text to the column width.
                wv_Item_message.getSettings().setUseWideViewPort(true);
                wv_Item_message.getSettings().setLoadWithOverviewMode(true);
                wv_Item_message.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                // With a WebViewClient set, links tapped in the content open inside this WebView
                // rather than being handed to another app.
                wv_Item_message.setWebViewClient(new WebViewClient());
                // With a null base URL, relative links and images in the markup have no host to
                // resolve against. The data is read as UTF-8 HTML.
                wv_Item_message.loadDataWithBaseURL(null, Str, "text/html", "UTF-8", null);
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(ItemMessageActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
