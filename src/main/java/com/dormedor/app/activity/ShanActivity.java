/*
 * Lists two sets of hot items, a current set and a next set, fetched together by one POST in
 * onCreate; the user can switch between them and open an item. The adapter starts on the current
 * list, and the type field records which list the adapter holds. The two switch handlers and the
 * item click all read type, so it must stay in step with what the adapter shows.
 */
package com.dormedor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dormedor.app.R;
import com.dormedor.app.adapter.ShanAdapter;
import com.dormedor.app.tools.ApiTool;
import com.dormedor.app.vo.HotVo;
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

public class ShanActivity extends Activity {
	@ViewInject(R.id.shan_current)
	private TextView shan_current;

	@ViewInject(R.id.shan_next)
	private TextView shan_next;

	@ViewInject(R.id.shan_list)
	private ListView shan_list;

	/**
	 * Both lists stay null until the load succeeds; the adapter and the item click listener are
	 * attached only after that.
	 */
	private List<HotVo> _hotList;
	private List<HotVo> _nextHotList;
	private ShanAdapter shanAdapter;

	/**
	 * Either current or next, matching the list last handed to shanAdapter.
	 */
	private String type = "current";

	@OnClick(R.id.shan_current)
	public void shan_current(View view) {
		// Does nothing before the load finishes, when there is no adapter yet, or when the current
		// list is already shown, so repeated taps do not reset the list.
		if (shanAdapter != null && !type.equals("current")) {
			type = "current";
			shanAdapter.setType("current");
			shanAdapter.setHotList(_hotList);
			shanAdapter.notifyDataSetChanged();
		}
	}

	@OnClick(R.id.shan_next)
	public void shan_next(View view) {
		if (shanAdapter != null && !type.equals("next")) {
			type = "next";
			shanAdapter.setType("next");
			shanAdapter.setHotList(_nextHotList);
			shanAdapter.notifyDataSetChanged();
		}
	}

	@OnClick(R.id.shan_back)
	public void shan_back(View view) {
		finish();
	}

	private final AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(ShanActivity.this, ItemReadActivity.class);
			// position indexes whichever list type says is on screen; for example, position 3 with
			// type next reads _nextHotList.get(3).
			if (type.equals("current")) {
				intent.putExtra("itemid", _hotList.get(position).getItemid());
			} else {
				intent.putExtra("itemid", _nextHotList.get(position).getItemid());
			}
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shan);
		ViewUtils.inject(this);
		itemHotLoad();
	}

	/**
	 * 加载热销商品
	 */
	private void itemHotLoad() {
		HttpUtils http = ApiTool.getHttp();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "item_hot");
		http.send(HttpRequest.HttpMethod.POST,
				"http://www.store.example/api/app_v1.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String Str = ApiTool.getMessage(responseInfo.result
								.toString());
						// A null message is treated as a failed request, and only a toast is
						// shown; the list stays empty.
						if (Str == null) {
							Toast.makeText(ShanActivity.this, "请检查网络",
									Toast.LENGTH_SHORT).show();
						} else {
							// Each list is pulled out of the message as its own JSON string, and
							// both are parsed with the same List<HotVo> type token.
							String item_hot_list_str = ApiTool.getAny(Str,
									"item_hot_list");
							String item_hot_next_list_str = ApiTool.getAny(Str,
									"item_hot_next_list");
							Gson gson = ApiTool.getGson();
							Type _type = new TypeToken<List<HotVo>>() {
							}.getType();
							_hotList = gson.fromJson(item_hot_list_str, _type);
							_nextHotList = gson.fromJson(item_hot_next_list_str, _type);
							// The adapter always starts on the current list, which matches the
							// initial value of type.
							shanAdapter = new ShanAdapter(
									ShanActivity.this,
									R.layout.item_shan, _hotList);
							shan_list.setAdapter(shanAdapter);
							shan_list.setOnItemClickListener(onItemClick);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ShanActivity.this, "请检查网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
