/*
 * Loads one street's items by sending the street id to the app API, parses the reply into a
 * StreetVo list, and binds one StreetAdapter to both a GridView and a ListView. Only one of the
 * two views is visible at a time. The flag on MyApp decides which one; the style icon flips that
 * flag and update_layout swaps the visibility and the icon. One scroll listener serves both views
 * and shows a back-to-top button, and one click listener opens ItemReadActivity for the tapped
 * item. onCreate must inject the views and read the extras before initWidget, which starts the
 * load.
 */
package com.dormedor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dormedor.app.MyApp;
import com.dormedor.app.R;
import com.dormedor.app.adapter.StreetAdapter;
import com.dormedor.app.tools.ApiTool;
import com.dormedor.app.vo.StreetVo;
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

/**
 * Shows the items of one street, picked by the "streetid" extra, in either a grid or a list. Which
 * one is shown follows the app-wide flag itemlist_layout_is_grid, so the choice carries over to
 * other screens.
 */
public class StreetActivity extends Activity
{
    @ViewInject(R.id.street_title)
    private TextView street_title;

    @ViewInject(R.id.street_grid)
    private GridView street_grid;
    @ViewInject(R.id.street_list)
    private ListView street_list;

    private StreetAdapter _streetAdapter;

    /**
     * Set only by a successful load and null until then. Item clicks index into it by position,
     * which lines up because both views use the same adapter over this list.
     */
    private List<StreetVo> _streetList;

    private String _streetid;
    private String _title; // 栏目
    @ViewInject(R.id.street_scroll_top)
    private ImageView street_scroll_top;
    @ViewInject(R.id.street_list_style_icon)
    private ImageView street_list_style_icon;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        
        setContentView(R.layout.activity_street);
        // Must come after setContentView, because the @ViewInject fields and @OnClick methods are
        // bound by finding ids in the inflated layout. initWidget then relies on those fields.
        ViewUtils.inject(this);

        Intent intent = getIntent();
        _streetid = intent.getStringExtra("streetid");
        _title = intent.getStringExtra("title");

        // Runs after the extras are read, because initWidget shows _title and loadStreetData sends
        // _streetid.
        initWidget();
    }

    private void initWidget()
    {

        street_title.setText(_title);

        update_layout();


        // 滚动停止后, 超过 12 项时显示回到顶部按钮
        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                int num = 0;

                // Checks only when scrolling stops, and reads whichever view the app flag says is
                // visible. For example, a last visible position of 13 (the 14th item) shows the
                // button, while 12 hides it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    MyApp myapp = (MyApp) getApplication();
                    if (myapp.itemlist_layout_is_grid)
                    {
                        num = street_grid.getLastVisiblePosition();
                    }
                    else
                    {
                        num = street_list.getLastVisiblePosition();
                    }

                    if (num > 12)
                    {
                        street_scroll_top.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        street_scroll_top.setVisibility(View.GONE);
                    }

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount)
            {
            }

        };

        // One listener serves both views, and its position maps straight into _streetList because
        // both views share one adapter.
        street_list.setOnItemClickListener(onClick);
        street_grid.setOnItemClickListener(onClick);

        street_list.setOnScrollListener(onScrollListener);
        street_grid.setOnScrollListener(onScrollListener);

        loadStreetData();

    }

    /**
     * 清单 和 大的显示的切换调整
     */
    private void update_layout()
    {
        MyApp myapp = (MyApp) getApplication();
        // The icon shows the style the user would switch to: the list drawable while the grid is
        // shown, and biglist while the list is shown.
        if (myapp.itemlist_layout_is_grid)
        {
            street_list_style_icon.setBackgroundResource(R.drawable.list);
            street_grid.setVisibility(View.VISIBLE);
            street_list.setVisibility(View.GONE);
        }
        else
        {

            street_list_style_icon.setBackgroundResource(R.drawable.biglist);
            street_list.setVisibility(View.VISIBLE);
            street_grid.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.street_back)
    public void street_back(View v)
    {
        this.finish();
    }

    @OnClick(R.id.street_list_style_icon)
    public void street_list_style_icon(View v)
    {
        MyApp myapp = (MyApp) getApplication();
        // The flag lives on the Application object, so the flipped choice stays in effect for any
        // other screen that reads it while the process lives.
        myapp.itemlist_layout_is_grid = !myapp.itemlist_layout_is_grid;

        update_layout();

    }

    @OnClick(R.id.street_scroll_top)
    public void street_scroll_top(View v)
    {
        MyApp myapp = (MyApp) getApplication();
        if (myapp.itemlist_layout_is_grid)
        {
            street_grid.setSelection(0);
            street_grid.smoothScrollToPosition(0);
        }
        else
        {

            // On the list, setSelectionAfterHeaderView moves past any header views before the
            // smooth scroll; the grid has no such step.
            street_list.setSelection(0);
            street_list.setSelectionAfterHeaderView();

            street_list.smoothScrollToPosition(0);
        }
    }

    private final AdapterView.OnItemClickListener onClick = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view,
                int position, long id)
        {
            Intent intent = new Intent(StreetActivity.this,
                    ItemReadActivity.class);
            intent.putExtra("itemid", _streetList.get(position).getItemid());
            startActivity(intent);
        }
    };

    private void loadStreetData()
    {
        HttpUtils http = ApiTool.getHttp();
        RequestParams params = new RequestParams();
        params.addBodyParameter("action", "street");
        params.addBodyParameter("streetid", _streetid);

        // Sends action=street and the street id as POST body fields, and reports the result
        // through onSuccess or onFailure.
        http.send(HttpRequest.HttpMethod.POST, "http://www.shopsite.example/api/app_v1.php", params,
                new RequestCallBack<String>()
                {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo)
                    {
                        String data = ApiTool.getMessage(responseInfo.result
                                .toString());

                        // A null result from ApiTool.getMessage is handled the same as a network
                        // failure, and any earlier list and adapter stay in place.
                        if (data == null)
                        {
                            Toast.makeText(StreetActivity.this, "请检查网络",
                                    Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Gson gson = ApiTool.getGson();
                            Type type = new TypeToken<List<StreetVo>>()
                            {
                            }.getType();
                            // The TypeToken keeps the generic element type, so Gson builds
                            // StreetVo objects for each entry.
                            _streetList = gson.fromJson(data, type);

                            _streetAdapter = new StreetAdapter(
                                    StreetActivity.this, R.layout.item_street,
                                    _streetList);
                            // The same adapter goes to both views, so switching the layout needs
                            // no reload or rebinding.
                            street_grid.setAdapter(_streetAdapter);

                            street_list.setAdapter(_streetAdapter);
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg)
                    {
                        Toast.makeText(StreetActivity.this, "请检查网络",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
