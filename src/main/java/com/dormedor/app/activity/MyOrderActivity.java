/*
 * Lists the user's orders for one status tab, loading them ten at a time as the list is scrolled.
 * The status comes from the launching intent and defaults to dealing. Tapping another tab starts a
 * fresh instance with the new status and finishes this one, so each instance shows one status
 * only. loadOrderList sends the current page; the first reply sets the adapter and page count,
 * later replies append to _orderList, and page advances only after an accepted reply. A static
 * field exposes the live instance, and tapping a row opens OrderDetailsActivity with its orderid.
 */
package com.dormedor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dormedor.app.R;
import com.dormedor.app.adapter.OrderListAdapter;
import com.dormedor.app.tools.ApiTool;
import com.dormedor.app.tools.UserInfoTool;
import com.dormedor.app.vo.OrderVo;
import com.dormedor.app.vo.UserVo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Type;
import java.util.List;

public class MyOrderActivity extends Activity {
    @ViewInject(R.id.iv_no_order)ImageView iv_no_order;
    @ViewInject(R.id.tv_no_order)TextView tv_no_order;
    @ViewInject(R.id.lv_myorder_list)ListView _lv_order;
    @ViewInject(R.id.dealing)TextView dealing;
    @ViewInject(R.id.cancel)TextView cancel;
    @ViewInject(R.id.finish)TextView finish;
    /**
     * Points at the most recent instance; it is set in onCreate and cleared in onDestroy only if
     * it still refers to that instance.
     */
    public static MyOrderActivity myOrderActivity;
    private String status;
    /**
     * Next page to request, starting at 1; pages holds the total taken from the first page's
     * reply.
     */
    private int page=1;
    private String pages;

    public List<OrderVo> _orderList;
    public OrderListAdapter _orderAdapter;
    private UserVo _user;
    @OnClick(R.id.myorder_back)
    public void myorder_back(View v){
        finish();
    }
    @OnClick(R.id.dealing)
    public void dealing(View v){
        // Tapping the tab already shown does nothing. Any other tab restarts the screen with that
        // status and closes this one, so the back stack keeps a single order list.
        if (!status.equals("dealing")) {
            Intent dealing_intent = new Intent(this, MyOrderActivity.class);
            dealing_intent.putExtra("status", "dealing");
            startActivity(dealing_intent);
            overridePendingTransition(R.anim.no_anim_out, R.anim.no_anim_in);
            finish();
        }
    }
    @OnClick(R.id.cancel)
    public void cancel(View v){
        if (!status.equals("cancel")) {
            Intent cancel_intent = new Intent(this, MyOrderActivity.class);
            cancel_intent.putExtra("status", "cancel");
            startActivity(cancel_intent);
            overridePendingTransition(R.anim.no_anim_out, R.anim.no_anim_in);
            finish();
        }
    }
    @OnClick(R.id.finish)
    public void finish(View v){
        if (!status.equals("finish")) {
            Intent finish_intent = new Intent(this, MyOrderActivity.class);
            finish_intent.putExtra("status", "finish");
            startActivity(finish_intent);
            overridePendingTransition(R.anim.no_anim_out, R.anim.no_anim_in);
            finish();
        }
    }

    private final AdapterView.OnItemClickListener lv_order_onItemClick =
            new AdapterView.OnItemClickListener(){
                public void onItemClick(AdapterView<?> parent,View v,int position,long id){
                    if (MyOrderActivity.this._orderList!=null) {
                        Intent _intent = new Intent(MyOrderActivity.this, OrderDetailsActivity.class);
                        _intent.putExtra("orderid", MyOrderActivity.this._orderList.get(position).getOrderid());
                        startActivity(_intent);
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        myOrderActivity = this;
        ViewUtils.inject(this);
        _user = UserInfoTool.getUser(this);
        initWidget();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The new instance started by a tab switch sets myOrderActivity in its onCreate, which can
        // run before this instance's onDestroy. The check keeps that newer reference from being
        // cleared.
        if (myOrderActivity == this) {
            myOrderActivity = null;
        }
    }

    private void initWidget(){
        status = getIntent().getStringExtra("status");
        // With no status extra, as on a plain launch, the dealing tab is shown and highlighted.
        if (status==null){
            status = "dealing";
        }
        if (status.equals("dealing")){
            dealing.setSelected(true);
        }
        if (status.equals("cancel")){
            cancel.setSelected(true);
        }
        if (status.equals("finish")){
            finish.setSelected(true);
        }
        loadOrderList();
        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, a load starts once fewer than 5 rows lie past the last
                // visible one. Example: with 20 rows and last visible position 16, 20 minus 16 is
                // 4, so page 3 is requested if 3 is at most pages. Once page is past pages, the
                // end-of-list toast shows only when fewer than 2 rows remain.
                if (scrollState == SCROLL_STATE_IDLE) {
                    int num = _lv_order.getLastVisiblePosition();
                    if ((_orderAdapter.getCount()-num)<5){
                        if (page<=Integer.parseInt(pages)){
                            loadOrderList();
                        }else if ((_orderAdapter.getCount()-num)<2){
                            Toast.makeText(MyOrderActivity.this,"没有更多了",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
        _lv_order.setOnItemClickListener(lv_order_onItemClick);
        _lv_order.setOnScrollListener(onScrollListener);
    }

    public void loadOrderList(){
        HttpUtils http = ApiTool.getHttp();
        RequestParams params = new RequestParams();
        params.addBodyParameter("action", "order_list");
        params.addBodyParameter("status",status);
        params.addBodyParameter("www_token", _user.getWww_token());
        params.addBodyParameter("page",page+"");
        params.addBodyParameter("pagesize","10");
        // Captures the page this request asks for, so its reply can be matched against page when
        // it arrives.
        final int sent = page;

        http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/app_v1.php", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String str = ApiTool.getMessage(responseInfo.result.toString());
                // Two idle scrolls can send the same page twice. The first reply advances page,
                // say from 2 to 3. The second reply, still tagged 2, is then dropped instead of
                // appending the same orders again.
                if (sent != page) {
                    return;
                }
                if (str==null){
                    Toast.makeText(MyOrderActivity.this,"订单信息加载失败，请检查网络",Toast.LENGTH_SHORT).show();
                }else {
                    // The order array sits under order_list in the returned text and is parsed
                    // into OrderVo objects.
                    String orderListStr = ApiTool.getAny(str, "order_list");
                    Gson gson = ApiTool.getGson();
                    Type _type = new TypeToken<List<OrderVo>>() {
                    }.getType();
                    List<OrderVo> _tmpList = gson.fromJson(orderListStr, _type);

                    // The first page decides what the screen shows. An empty result shows the
                    // no-order image and text and returns before page advances. Otherwise it
                    // records pages and binds a new adapter.
                    if (page == 1) {
                        if (_tmpList.size()==0){
                            iv_no_order.setVisibility(View.VISIBLE);
                            tv_no_order.setVisibility(View.VISIBLE);
                            Toast.makeText(MyOrderActivity.this,"还没有定单哦，快去购物吧。",Toast.LENGTH_SHORT).show();
                            return;
                        }else{
                            _lv_order.setVisibility(View.VISIBLE);
                            pages = ApiTool.getAny(str, "pages");
                            _orderList = _tmpList;
                            _orderAdapter = new OrderListAdapter(MyOrderActivity.this, R.layout.item_order, _orderList);
                            _lv_order.setAdapter(_orderAdapter);
                        }
                    } else {
                        _orderList.addAll(_tmpList);
                        _orderAdapter.notifyDataSetChanged();
                    }
                    // Runs after both the first-page bind and an append, so the next load asks for
                    // the following page.
                    page = page + 1;
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(MyOrderActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
