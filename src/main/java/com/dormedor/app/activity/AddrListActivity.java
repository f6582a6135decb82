/*
 * Loads the signed-in user's saved addresses from the shop API and shows them in a swipeable list,
 * or an empty-state layout when there are none. Tapping a row opens AddrEditActivity with that
 * row's recvid, and the new button opens it with "0". onCreate injects views and reads the user
 * once, because every request needs that user's www_token. onResume calls addr_list each time the
 * screen returns, so the list reloads after editing. Swiping a row and tapping its delete item
 * calls addr_delete and removes the row locally, without waiting for the server's reply.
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
import com.dormedor.app.MyApp;
import com.dormedor.app.R;
import com.dormedor.app.adapter.AddrListAdapter;
import com.dormedor.app.tools.ApiTool;
import com.dormedor.app.tools.UserInfoTool;
import com.dormedor.app.vo.AddrVo;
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

public class AddrListActivity extends Activity {

	@ViewInject(R.id.ll_addrlist_nodata)
	private LinearLayout ll_addrlist_nodata;
	@ViewInject(R.id.addr_title_bottom_line2)
	private View addr_title_bottom_line2;
	@ViewInject(R.id.lv_addrlist_bottom_line)
	private View lv_addrlist_bottom_line;
	
	@ViewInject(R.id.lv_addrlist)
	private SwipeMenuListView lv_addrlist;
	
	private UserVo _user;
	/**
	 * Replaced on each successful load; the click and swipe listeners index into it by row
	 * position, so it must stay in step with the adapter's rows.
	 */
	private List<AddrVo> _addrList;
	private AddrListAdapter _addrAdapter;

	@OnClick(R.id.ll_addrlist_back)
	public void ll_addrlist_back(View v) {
		((MyApp)getApplication()).addrId = null;
		finish();
	}
	
	@OnClick(R.id.tv_addrlist_new)
	public void tv_addrlist_new(View v) {
		Intent intent = new Intent(AddrListActivity.this, AddrEditActivity.class);
		// "0" is passed in place of an existing recvid when creating a new entry.
		intent.putExtra("recvid", "0");
		startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addr_list);
		ViewUtils.inject(this);

		// Read once here, before onResume first calls addr_list; both requests take their token
		// from it.
		_user = UserInfoTool.getUser(AddrListActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading on every resume picks up changes made in AddrEditActivity.
		addr_list();
	}
	
    private final AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {  
    	
	  	@Override  
	  	public void onItemClick(AdapterView<?> adapter, final View view, final int position, long id) {  
		
			// Null until the first successful load, so a click before then does nothing.
			if(_addrList != null) {
		
				Intent intent = new Intent(AddrListActivity.this, AddrEditActivity.class);
				intent.putExtra("recvid", _addrList.get(position).getRecvid());
				startActivity(intent);
		  	}
	  	}  
  	};

	public void addr_list() {

		HttpUtils http = ApiTool.getHttp();

		RequestParams params = new RequestParams();
		// The action field picks the operation on the single app_v1.php endpoint; addr_delete
		// posts recv_addr_delete to the same URL.
		params.addBodyParameter("action", "recv_addr_read");
		params.addBodyParameter("www_token", _user.getWww_token());

		http.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/api/app_v1.php", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				// ApiTool.getMessage pulls the message part out of the raw response, which is then
				// parsed as a JSON array of AddrVo.
				String _strJson = ApiTool.getMessage(responseInfo.result.toString());

				Gson gson = ApiTool.getGson();

				Type _type = new TypeToken<List<AddrVo>>(){}.getType();
				_addrList = gson.fromJson(_strJson, _type);
				
				// An empty list hides the list and both divider lines and shows the no-data
				// layout; otherwise the reverse, and a new adapter, click listener and swipe menu
				// are attached on every load.
				if(_addrList.size() == 0) {

					// 暂无地址
					lv_addrlist.setVisibility(View.GONE);
					ll_addrlist_nodata.setVisibility(View.VISIBLE);
					addr_title_bottom_line2.setVisibility(View.GONE);
					lv_addrlist_bottom_line.setVisibility(View.GONE);
					
				} else {
					
					// 有地址
					lv_addrlist.setVisibility(View.VISIBLE);
					ll_addrlist_nodata.setVisibility(View.GONE);
					addr_title_bottom_line2.setVisibility(View.VISIBLE);
					lv_addrlist_bottom_line.setVisibility(View.VISIBLE);

					_addrAdapter = new AddrListAdapter(AddrListActivity.this, R.layout.item_addr, _addrList);
					lv_addrlist.setAdapter(_addrAdapter);
					lv_addrlist.setOnItemClickListener(onItemClick);

					// 滑动菜单
		    		SwipeMenuCreator creator = new SwipeMenuCreator() {

		    			@Override
		    			public void create(SwipeMenu menu) {
		    				// Each row gets a single red delete item of width 150 with the delete
		    				// icon; index is therefore always 0 in the click listener below.
		    				SwipeMenuItem deleteItem = new SwipeMenuItem(
		    					getApplicationContext());
		    				deleteItem.setBackground(new ColorDrawable(Color.RED));
		    				deleteItem.setWidth(150);
		    				deleteItem.setIcon(R.drawable.ic_delete);
		    				menu.addMenuItem(deleteItem);
		    			}
		    		};

		    		lv_addrlist.setMenuCreator(creator);
		    		lv_addrlist.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
		    			@Override
		    			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		    				
		    				// The recvid is read before remove, since removing first would shift
		    				// the positions. The request goes out and the row is dropped at once,
		    				// with no reload, so the server's answer only shows up as a toast.
		    				// Deleting the last address, for example going from 1 to 0, switches
		    				// to the no-data layout below.
		    				addr_delete(_addrList.get(position).getRecvid());
		    				_addrList.remove(position);
		    				_addrAdapter.notifyDataSetChanged();
		    				
		    				if(_addrList.size() == 0) {
		    					
		    					// 暂无地址
		    					lv_addrlist.setVisibility(View.GONE);
		    					ll_addrlist_nodata.setVisibility(View.VISIBLE);
		    					addr_title_bottom_line2.setVisibility(View.GONE);
		    					lv_addrlist_bottom_line.setVisibility(View.GONE);
		    				}
		    				
		    				return false;
		    			}
		    		});
		    		
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {

				// On failure the views and _addrList stay as they were from the previous load.
				Toast.makeText(AddrListActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Returns as soon as the request is queued; callers get no result back.
	 */
	public void addr_delete(String _recvid) {

		HttpUtils http = ApiTool.getHttp();

		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "recv_addr_delete");
		params.addBodyParameter("recvid", _recvid);
		params.addBodyParameter("www_token", _user.getWww_token());

		http.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/api/app_v1.php", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				// The toast shows the response's message field as extracted by ApiTool.getAny.
				String _strAny = ApiTool.getAny(responseInfo.result.toString(), "message");

				Toast.makeText(AddrListActivity.this, _strAny, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {

				Toast.makeText(AddrListActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
