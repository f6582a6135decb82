/*
 * Shows the signed-in user's favourites in a swipe list, where each row can be deleted by swiping
 * or opened by tapping. onCreate reads the stored user, then loadFavorList fetches the list with
 * the user's www_token and either binds it to a FavorListAdapter or shows the empty-state panel.
 * The list, adapter and user are shared fields. The tap handler reads itemid from the list, and
 * the swipe delete action sends favorite_cancel with the favid, then removes the row locally and
 * refreshes the adapter. Tapping the empty panel opens MainActivity without closing this screen.
 */
package com.dormedor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dormedor.app.R;
import com.dormedor.app.adapter.FavorListAdapter;
import com.dormedor.app.tools.ApiTool;
import com.dormedor.app.tools.UserInfoTool;
import com.dormedor.app.vo.FavoriteVo;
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

public class MyFavActivity extends Activity {

    @ViewInject(R.id.lv_favor)SwipeMenuListView lv_favor;
    @ViewInject(R.id.fav_nodata)LinearLayout fav_nodata;
    @OnClick(R.id.imgBack_favor)
    public void lv_favor_back_onclick(View v){
        finish();
    }
    @OnClick(R.id.fav_nodata)
    public void fav_nodata(View v){
        startActivity(new Intent(this,MainActivity.class));
    }
    /**
     * Created only when a non-empty list loads, and replaced on each such load.
     */
    private FavorListAdapter _favorAdapter;
    private UserVo _user;
    /**
     * Replaced on every successful load and null until the first response arrives, which the tap
     * handler checks for.
     */
    private List<FavoriteVo> _favorList;
    private final AdapterView.OnItemClickListener onItemClick =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The tap position is used directly as an index into _favorList.
                    if (MyFavActivity.this._favorList!=null) {
                        Intent intent = new Intent(MyFavActivity.this, ItemReadActivity.class);
                        intent.putExtra("itemid",_favorList.get(position).getItemid());
                        startActivity(intent);
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favor);
        ViewUtils.inject(this);
        // The user must be read before loadFavorList, because that call sends the user's
        // www_token.
        _user = UserInfoTool.getUser(this);
        loadFavorList();
        lv_favor.setOnItemClickListener(onItemClick);
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplicationContext());
            // set item background
            deleteItem.setBackground(new ColorDrawable(Color.RED));
            // set item width
            deleteItem.setWidth(150);
            // set a icon
            deleteItem.setIcon(R.drawable.ic_delete);
            // add to menu
            menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        lv_favor.setMenuCreator(creator);
        // step 2. listener item click event
        lv_favor.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The favid is read before remove shifts the later entries down by one. The row is
                // dropped at once, before the server answers, and the later reply only decides
                // whether the success toast appears.
                favoriteCancel(_favorList.get(position).getFavid());
                _favorList.remove(position);
                _favorAdapter.notifyDataSetChanged();
                // false : close the menu; true : not close the menu
                return false;
            }
        });
    }


    /**
     * The text from getMessage is parsed straight into a FavoriteVo list. A null or empty result,
     * such as a user with no favourites, hides the list and shows fav_nodata.
     */
    public void loadFavorList() {
        HttpUtils http = ApiTool.getHttp();
        RequestParams params = new RequestParams();
        params.addBodyParameter("action", "favorite_list");
        params.addBodyParameter("www_token", _user.getWww_token());
        http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/app_v1.php", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String str = ApiTool.getMessage(responseInfo.result.toString());
                Gson gson = ApiTool.getGson();
                Type _type = new TypeToken<List<FavoriteVo>>() {}.getType();
                _favorList = gson.fromJson(str, _type);
                if ((_favorList!=null)&&(_favorList.size()!=0)){
                    lv_favor.setVisibility(View.VISIBLE);
                    fav_nodata.setVisibility(View.GONE);
                    _favorAdapter = new FavorListAdapter(MyFavActivity.this, R.layout.item_favor, _favorList);
                    lv_favor.setAdapter(_favorAdapter);
                }else{
                    lv_favor.setVisibility(View.GONE);
                    fav_nodata.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure leaves the views as they were, so neither the list nor the
                // empty panel is switched.
                Toast.makeText(MyFavActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void favoriteCancel(String favid) {
        HttpUtils http = ApiTool.getHttp();
        RequestParams params = new RequestParams();
        params.addBodyParameter("action", "favorite_cancel");
        params.addBodyParameter("favid",favid);
        params.addBodyParameter("www_token", _user.getWww_token());
        http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/app_v1.php", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String str = ApiTool.getMessage(responseInfo.result.toString());
                // The toast shows only when getMessage returns non-null text; otherwise nothing is
                // shown.
                if (str != null) {
                    Toast.makeText(MyFavActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(MyFavActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
