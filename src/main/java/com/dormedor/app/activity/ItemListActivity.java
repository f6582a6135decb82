/*
 * Shows a paged product list for a category, brand or keyword, sortable by price, sales or date,
 * in either a list or a grid. The query comes entirely from Intent extras read once in initParam.
 * Changing the sort relaunches this same activity with new extras and finishes the old one, rather
 * than reloading in place. loadItemList fetches pages of 10 items from the app API, first on
 * create and then whenever scrolling stops near the end. A ListView and a GridView share one
 * adapter and one list, and a flag on MyApp decides which is visible.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dormedor.app.MyApp;
import com.dormedor.app.R;
import com.dormedor.app.adapter.ItemListAdapter;
import com.dormedor.app.tools.ApiTool;
import com.dormedor.app.vo.ItemVo;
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

public class ItemListActivity extends Activity
{

    @ViewInject(R.id.lvGoodsInfo_goodsinfo)
    private ListView _lvGoodsInfo;

    @ViewInject(R.id.lvGoodsInfo_goodsinfo_grid)
    private GridView lvGoodsInfo_goodsinfo_grid;

    @ViewInject(R.id.tv_by_price)
    private LinearLayout _tv_by_price;
    @ViewInject(R.id.tv_by_price_txt)
    private TextView tv_by_price_txt;
    @ViewInject(R.id.tv_by_sell)
    private LinearLayout _tv_by_sell;
    @ViewInject(R.id.tv_by_date)
    private LinearLayout _tv_by_date;

    @ViewInject(R.id.tvTitle_goodsinfo_show)
    private TextView _tvTitle;

    @ViewInject(R.id.itemlist_scroll_top)
    private ImageView itemlist_scroll_top;

    @ViewInject(R.id.iv_itemlist_list_icon)
    private ImageView iv_itemlist_list_icon;



    /**
     * Backing list shared by the adapter and the item-click handler. It is replaced on page 1 and
     * appended to afterwards.
     */
    private List<ItemVo> _goodsList;
    private ItemListAdapter _goodsAdapter;

    /**
     * Total page count as the server returned it, kept as text and parsed on each scroll check. It
     * is set only from the page-1 response.
     */
    private String pages ;
    /**
     * Next page to request: loadItemList sends it and the success callback increments it, so it
     * stays one ahead of the last page shown.
     */
    private int page = 1;
    private String _title;
    private String _cateid;
    private String _orderby;
    private String _type;
    private String _brandid;
    private String _keyword;

    /**
     * 点击回到顶部
     * @param v
     */
    @OnClick(R.id.itemlist_scroll_top)
    public void itemlist_scroll_top(View v) {
        // The layout flag lives on the MyApp instance, so the list or grid choice outlives this
        // activity and carries over when a sort relaunches it.
        boolean layout_is_grid = ((MyApp)getApplication()).itemlist_layout_is_grid;
        if (layout_is_grid)
        {
            lvGoodsInfo_goodsinfo_grid.setSelection(0);
            lvGoodsInfo_goodsinfo_grid.smoothScrollToPosition(0);
        }
        else
        {
            _lvGoodsInfo.setSelection(0);
            _lvGoodsInfo.setSelectionAfterHeaderView();
            _lvGoodsInfo.smoothScrollToPosition(0);
        }
    }

    /**
     * 点击返回
     * @param v
     */
    @OnClick(R.id.imgBack_goodsinfo_show)
    public void imgBack_goodsinfo_show(View v) {
        finish();
    }


    /**
     * 点击切换大小图标
     * @param v
     */
    @OnClick(R.id.iv_itemlist_list_icon)
    public void iv_itemlist_list_icon(View v) {
        MyApp app = (MyApp)getApplication();
        // Toggling the shared flag and calling update_layout only swaps visibility. Both views
        // already hold the same adapter, so nothing is reloaded.
        app.itemlist_layout_is_grid = !app.itemlist_layout_is_grid;
        update_layout();
    }

    /**
     * 点击按价格
     * @param v
     */
    @OnClick(R.id.tv_by_price)
    public void tv_by_price(View v) {
        // Price sort toggles direction. If the list is already sorted by price with type 1, the
        // new type is 0; in every other case, including coming from sales or date, it is 1. So
        // tapping price from sales gives 1, tapping again gives 0, and then 1.
        String _tmp_type = "1";
        if (_orderby.equals("audit_rmbs_cache")) {
            if (_type.equals("1")) _tmp_type = "0";
        }

        Intent audit_rmbs_cache_intent = new Intent(ItemListActivity.this, ItemListActivity.class);
        audit_rmbs_cache_intent.putExtra("title", _title);
        audit_rmbs_cache_intent.putExtra("cateid", _cateid);
        audit_rmbs_cache_intent.putExtra("orderby", "audit_rmbs_cache");
        audit_rmbs_cache_intent.putExtra("type", _tmp_type);
        audit_rmbs_cache_intent.putExtra("brandid", _brandid);
        audit_rmbs_cache_intent.putExtra("keyword", _keyword);
        // Relaunches with no transition animation and finishes, so the back stack holds one list
        // rather than one per sort tap.
        startActivity(audit_rmbs_cache_intent);
        overridePendingTransition(R.anim.no_anim_out,R.anim.no_anim_in);
        finish();
    }

    /**
     * 点击按销量
     * @param v
     */
    @OnClick(R.id.tv_by_sell)
    public void tv_by_sell(View v) {
        // Already sorted by sales, so there is nothing to do, unlike price, which has a direction
        // to flip.
        if (_orderby.equals("sells")) return;
        Intent sells_intent = new Intent(ItemListActivity.this, ItemListActivity.class);
        sells_intent.putExtra("title", _title);
        sells_intent.putExtra("cateid", _cateid);
        sells_intent.putExtra("orderby", "sells");
        sells_intent.putExtra("type", "0");
        sells_intent.putExtra("brandid", _brandid);
        sells_intent.putExtra("keyword", _keyword);
        startActivity(sells_intent);
        overridePendingTransition(R.anim.no_anim_out,R.anim.no_anim_in);
        finish();
    }

    /**
     * 点击按时间
     * @param v
     */
    @OnClick(R.id.tv_by_date)
    public void tv_by_date(View v) {
        if (_orderby.equals("start_date")) return;
        Intent start_date_intent = new Intent(ItemListActivity.this, ItemListActivity.class);
        start_date_intent.putExtra("title", _title);
        start_date_intent.putExtra("cateid", _cateid);
        start_date_intent.putExtra("orderby", "start_date");
        start_date_intent.putExtra("type", "0");
        start_date_intent.putExtra("brandid", _brandid);
        start_date_intent.putExtra("keyword", _keyword);
        startActivity(start_date_intent);
        overridePendingTransition(R.anim.no_anim_out,R.anim.no_anim_in);

        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itemlist);
        // Order matters: injection needs the content view, and initTab and initWidgets read the
        // extras that initParam stores.
        ViewUtils.inject(this);
        initParam();
        initTab();
        initWidgets();//初始化控件
    }

    /**
     * 首先取参数
     */
    private void initParam() {
        Intent intent = getIntent();
        _title = intent.getStringExtra("title");
        _cateid = intent.getStringExtra("cateid");
        _orderby = intent.getStringExtra("orderby");
        _type = intent.getStringExtra("type");
        _brandid = intent.getStringExtra("brandid");
        _keyword = intent.getStringExtra("keyword");
    }

    /**
     * 初始化排序标签
     */
    private void initTab() {
        // Exactly one tab is marked selected from the orderby extra. The price label gets an arrow
        // only when price is the active sort: ↑ for type 1 and ↓ otherwise.
        if (_orderby.equals("audit_rmbs_cache")) {
            _tv_by_price.setSelected(true);
            if (_type.equals("1"))
                tv_by_price_txt.setText("价格↑");
            else
                tv_by_price_txt.setText("价格↓");
        }
        if (_orderby.equals("sells")) {
            _tv_by_sell.setSelected(true);
            tv_by_price_txt.setText("价格");
        }
        if (_orderby.equals("start_date")) {
            _tv_by_date.setSelected(true);
            tv_by_price_txt.setText("价格");
        }
    }

    //设置当前的layout
    private void update_layout(){
        boolean layout_is_grid = ((MyApp)getApplication()).itemlist_layout_is_grid;
        if (layout_is_grid)
        {
            // The icon resource follows the flag: list while the grid is visible, biglist while
            // the list is visible.
            iv_itemlist_list_icon.setBackgroundResource(R.drawable.list);
            lvGoodsInfo_goodsinfo_grid.setVisibility(View.VISIBLE);
            _lvGoodsInfo.setVisibility(View.GONE);
        }
        else
        {
            iv_itemlist_list_icon.setBackgroundResource(R.drawable.biglist);
            _lvGoodsInfo.setVisibility(View.VISIBLE);
            lvGoodsInfo_goodsinfo_grid.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化控件
     */
    private void initWidgets() {
        _tvTitle.setText(_title);

        update_layout();

        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Work happens only when scrolling comes to rest, not on every scroll frame, so
                // one fling leads to at most one check.
                if (scrollState==SCROLL_STATE_IDLE)
                {
                    int num = 0;
                    boolean layout_is_grid = ((MyApp)getApplication()).itemlist_layout_is_grid;

                    if (layout_is_grid)
                        num = lvGoodsInfo_goodsinfo_grid.getLastVisiblePosition();
                    else
                        num = _lvGoodsInfo.getLastVisiblePosition();

                    // Positions are zero-based, so the back-to-top button appears once the 14th
                    // item or a later one is the last visible.
                    if (num > 12)
                    {
                        itemlist_scroll_top.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        itemlist_scroll_top.setVisibility(View.GONE);
                    }

                    // Fetches ahead when fewer than 5 items remain below the last visible one.
                    // Example: with 10 loaded and last visible 6, 10-6=4 loads page 2 if 2 <=
                    // pages. With pages 1 the load is skipped, and the no-more toast shows only
                    // once the gap falls below 2 (last visible 9).
                    if (_goodsAdapter.getCount()  - num < 5)
                    {
                        if (page <= Integer.parseInt(pages))
                        {
                            loadItemList();
                        }
                        else
                        {
                            if (_goodsAdapter.getCount()  - num < 2)
                            {
                                Toast.makeText(ItemListActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {}
        };

        // 设置item列表
        _lvGoodsInfo.setOnItemClickListener(lvGoodsShow_onItemClick);
        // One listener serves both views, since they show the same adapter positions.
        lvGoodsInfo_goodsinfo_grid.setOnItemClickListener(lvGoodsShow_onItemClick);
        _lvGoodsInfo.setOnScrollListener(onScrollListener);
        lvGoodsInfo_goodsinfo_grid.setOnScrollListener(onScrollListener);


        //加载数据
        loadItemList();
    }



    // 设置商品列表的点击事件
    private final AdapterView.OnItemClickListener lvGoodsShow_onItemClick = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view,int position, long id)
        {
            Intent intent = new Intent(ItemListActivity.this, ItemReadActivity.class);
            // position indexes _goodsList directly, which holds because both views use an adapter
            // over this same list.
            intent.putExtra("itemid",_goodsList.get(position).getItemid());
            startActivity(intent);
        }
    };

    //取列表数据
    public void loadItemList(){
        HttpUtils http = ApiTool.getHttp();
        RequestParams params = new RequestParams();
        params.addBodyParameter("action", "item_list");
        params.addBodyParameter("cateid", _cateid);
        params.addBodyParameter("orderby", _orderby);
        params.addBodyParameter("type", _type);
        params.addBodyParameter("pagesize", "10");
        params.addBodyParameter("page", "" + page);
        params.addBodyParameter("brandid", _brandid);
        params.addBodyParameter("keyword", _keyword);
        // Captures the page this request is for. Repeated scroll stops can send the same page
        // twice. The first reply increments page, so the second sees sent != page and is dropped
        // instead of appending duplicates.
        final int sent = page;
        http.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/api/app_v1.php", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String Str =  ApiTool.getMessage(responseInfo.result.toString());
                if (sent != page) {
                    return;
                }
                String item_listStr = ApiTool.getAny(Str,"item_list");
                Gson gson =  ApiTool.getGson();
                Type _type = new TypeToken<List<ItemVo>>() {}.getType();
                List<ItemVo> _tmpList = gson.fromJson(item_listStr, _type);
                // Page 1 records the page count, builds the adapter and installs it on both views.
                // Later pages append to the existing list and notify the adapter. An empty page 1
                // shows a not-found toast but still installs the empty adapter.
                if (page == 1)
                {
                    if (_tmpList.size() == 0){
                        Toast.makeText(ItemListActivity.this, "商品未找到，请换个搜索条件试试",  Toast.LENGTH_SHORT).show();
                    }
                    pages = ApiTool.getAny(Str,"pages");
                    _goodsList = _tmpList;
                    _goodsAdapter = new ItemListAdapter(ItemListActivity.this, R.layout.item_goodsinfo_show, _goodsList);
                    _lvGoodsInfo.setAdapter(_goodsAdapter);
                    lvGoodsInfo_goodsinfo_grid.setAdapter(_goodsAdapter);
                }
                else
                {
                    _goodsList.addAll(_tmpList);
                    _goodsAdapter.notifyDataSetChanged();
                }
                // Advanced only on an accepted reply, so a failed request leaves page unchanged
                // and the next scroll stop retries the same page.
                page++;
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(ItemListActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
