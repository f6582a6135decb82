/*
 * Edits one delivery address, or creates a new one when the "recvid" intent extra is "0". Four
 * cascading spinners (province, city, district, town) are filled by recv_addr_child requests,
 * whose callbacks store each level's list and adapter. A selection in one spinner requests the
 * children of the next level. In edit mode the saved record is fetched first and its text fields
 * are shown; each level's spinner is then preset to the saved id as its list arrives, which drives
 * the next level's load. The confirm button validates all fields and posts a create or an update
 * with the chosen ids and the joined region names.
 */
package com.dormedor.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dormedor.app.R;
import com.dormedor.app.adapter.AddrSelectAdapter;
import com.dormedor.app.tools.ApiTool;
import com.dormedor.app.tools.UserInfoTool;
import com.dormedor.app.vo.AddrVo;
import com.dormedor.app.vo.ChildAddrVo;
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
import java.util.ArrayList;
import java.util.List;

/**
 * Its methods share state only through fields: the user loaded in onCreate supplies the token for
 * each authenticated request, and each level's list and adapter are replaced whenever that level
 * reloads.
 */
public class AddrEditActivity extends Activity {

	private UserVo _user;
	/**
	 * "0" means a new address; any other value is the id of the record to edit, matched against
	 * the recv_addr_read results.
	 */
	private String recvid;
	/**
	 * Null until loadAddrList finds the record whose recvid matches; it stays null in create mode.
	 */
	private AddrVo _addVo;
	
	//省市区街道相关	
	private List<ChildAddrVo> _provinceList;
	private List<ChildAddrVo> _cityList;
	private List<ChildAddrVo> _districtList;
	private List<ChildAddrVo> _townList;
	/**
	 * One-item list holding a placeholder with addrid "0". It is substituted for any level whose
	 * response yields no list, so that spinner still has a selectable row.
	 */
	private List<ChildAddrVo> empty_list;
	private AddrSelectAdapter _provinceAdapter;
	private AddrSelectAdapter _cityAdapter;
	private AddrSelectAdapter _districtAdapter;
	private AddrSelectAdapter _townAdapter;
	/**
	 * Tells recv_addr_child which spinner to fill (1 to 4); each request keeps the value it was
	 * sent with, so it must be set right before each request.
	 */
	private int addr_code;
	
	
	@ViewInject(R.id.et_addr_name)	private EditText et_addr_name;
	@ViewInject(R.id.et_addr_mobile)private EditText et_addr_mobile;
	@ViewInject(R.id.et_addr_address)private EditText et_addr_address;
	@ViewInject(R.id.et_addr_postcode)private EditText et_addr_postcode;
	
	@ViewInject(R.id.sp_sheng)private Spinner sp_sheng;
	@ViewInject(R.id.sp_shi)private Spinner sp_shi;
	@ViewInject(R.id.sp_qu)private Spinner sp_qu;
	@ViewInject(R.id.sp_jie)private Spinner sp_jie;
	
	
	
	@OnClick(R.id.imgBack_addr)
	public void imgBack_addr(View v) {
		finish();
	}
	
	@OnClick(R.id.tv_addr_ok)
	public void tv_addr_ok(View v) {
		// getSelectedItem gives null while the town spinner has no adapter or no rows, so the
		// button does nothing until the town level has loaded, possibly with the placeholder.
		ChildAddrVo jie = (ChildAddrVo)sp_jie.getSelectedItem();
		if (jie != null) { //街道不能等于空。
			// Same test as init_widget: recvid "0" creates, anything else updates.
			if (recvid.equals("0")) {
				addrCreate();
			} else {
				addrUpdate();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addr);
		// Binds the @ViewInject fields and @OnClick handlers; this must run before init_widget
		// touches the spinners.
		ViewUtils.inject(this);

		//现将用户数据实例化，以便使用。
		_user = UserInfoTool.getUser(AddrEditActivity.this);
		
		//加一个默认的空表格，以便可以进行存储操作。
		ChildAddrVo _tmp_empty_addr = new ChildAddrVo();
		// formatData recognises the placeholder by id "0"; its display name only shows in the
		// spinner and is blanked before submission.
		_tmp_empty_addr.setAddrid("0");
		_tmp_empty_addr.setName("无数据");
		empty_list = new ArrayList<ChildAddrVo>();
		empty_list.add(_tmp_empty_addr);
		
		// Runs after _user is set, because loadAddrList reads its token.
		init_widget();		
	}

	
	private void init_widget(){
		this.recvid = getIntent().getStringExtra("recvid");
		// In edit mode the level-1 load waits until the record arrives, so the province preset has
		// _addVo to compare with.
		if (!this.recvid.equals("0")) {
			loadAddrList();
		} else {
			//执行1级地址搜索
			addr_code = 1;
			recv_addr_child("1");
		}
		
		// Each listener sets addr_code to the next level and requests the selected item's
		// children. A spinner reports a selection after it receives a new adapter, so loading one
		// level drives the loads of the levels below it.
		sp_sheng.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Items with a null id or id "-1" stop the cascade. The placeholder's id "0" does
				// not, so selecting it requests the children of "0".
				if (_provinceList.get(position) != null && _provinceList.get(position).getAddrid() != null && !"-1".equals(_provinceList.get(position).getAddrid()) ) {
					addr_code = 2;
					recv_addr_child(_provinceList.get(position).getAddrid());
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
		sp_shi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (_cityList.get(position) != null && _cityList.get(position).getAddrid() != null && !"-1".equals(_cityList.get(position).getAddrid())) {
					addr_code = 3;
					recv_addr_child(_cityList.get(position).getAddrid());
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
		sp_qu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (_districtList.get(position) != null && _districtList.get(position).getAddrid() != null && !"-1".equals(_districtList.get(position).getAddrid())) {
					addr_code = 4;
					recv_addr_child(_districtList.get(position).getAddrid());
				} 
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
		sp_jie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (_townList.get(position) != null && _townList.get(position).getAddrid() != null && _townList.get(position).getAddrid() == "-1") {
				} 
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});	
	}
	
	/**
	 * 加载地址列表，读取一个地址。
	 * 
	 */
	public void loadAddrList(){
		// Fetches the user's saved addresses with the token and picks the one being edited; only
		// then does it start the level-1 load.
		HttpUtils http = ApiTool.getHttp();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "recv_addr_read");
		params.addBodyParameter("www_token", _user.getWww_token());
		
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/app_v1.php", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String Str = ApiTool.getMessage(responseInfo.result.toString());
				// A null from getMessage is handled as a failed request, and the response's
				// "message" field is shown instead.
				if (Str == null) {
					Toast.makeText(AddrEditActivity.this, ApiTool.getAny(responseInfo.result.toString(), "message"), Toast.LENGTH_SHORT).show();
					return;
				}
				Gson gson = ApiTool.getGson();
		        Type _type = new TypeToken<List<AddrVo>>(){}.getType();
		        // The type token keeps the List<AddrVo> element type, which erasure would
		        // otherwise lose, so Gson builds AddrVo objects.
		        List<AddrVo> _addrList = gson.fromJson(Str,_type);
		        //找出正在编辑的地址
		        setAddrVo(_addrList);
		        //展示正在编辑的地址
		        et_addr_name.setText(_addVo.getName());
		        et_addr_mobile.setText(_addVo.getMobile());
		        et_addr_address.setText(_addVo.getAddress());
		        et_addr_postcode.setText(_addVo.getPostcode());
		        //执行1级地址搜索
			    addr_code = 1;
				// Level 1 is requested with id "1", as in create mode; its callback then presets
				// the province from _addVo.
				recv_addr_child("1");
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(AddrEditActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		}); 
	}	

	
	
	/**
	 * Linear scan by recvid. If several records match, the last one wins; if none does, _addVo
	 * keeps its earlier value.
	 */
	private void setAddrVo(List<AddrVo> _addrList){
		for (int i=0;i<_addrList.size();i++) {
			if (_addrList.get(i).getRecvid().equals(this.recvid)) {
				_addVo = _addrList.get(i);
			}
		}
	}
	
	
	/**
	 * 级联操作，在用户选择的时候调用。
	 * 
	 * @param _addrid
	 */
	private void recv_addr_child(String _addrid) {
		//创建http网络连接
		HttpUtils http = ApiTool.getHttp();
		// This request sends no token: only the action and the parent id are posted, with the
		// parent id under the name "recvid".
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "recv_addr_child");
		params.addBodyParameter("recvid", _addrid);
		// Captured now because another selection may change addr_code before this response
		// returns. For example, a city request sent with 2 still fills sp_shi even if a district
		// request has since set addr_code to 3.
		final int code = addr_code;
		
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/app_v1.php", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				String Str = ApiTool.getMessage(responseInfo.result.toString());
			    Gson gson = ApiTool.getGson();
		        Type _type = new TypeToken<List<ChildAddrVo>>(){}.getType();
		        // Gson returns null for a null input, so a response without a message body ends up
		        // as the placeholder list below.
		        List<ChildAddrVo> child_list_tmp = gson.fromJson(Str,_type);
		        if (child_list_tmp == null) {//为空则加载默认空表格
		        	child_list_tmp = empty_list;
				}
				// Each case replaces that level's list and adapter. The two must stay in step,
				// because the listeners index the lists by spinner position.
				switch (code) {
				case 1:
					_provinceList = child_list_tmp;
					_provinceAdapter = new AddrSelectAdapter(AddrEditActivity.this,R.layout.item_address, _provinceList);
					sp_sheng.setAdapter(_provinceAdapter);
					if (!recvid.equals("0")) {//查看是否为编辑状态
						if (_addVo != null) {
							int _position = getAddrPosition(_provinceList,_addVo.getProvince());//默认值展现
							// getAddrPosition returns -1 when the saved id is absent, and position
							// 0 is skipped because a new adapter already selects the first row.
							// Example: a saved province at index 3 gives setSelection(3), whose
							// selection report then requests that province's cities.
							if (_position > 0) {
								sp_sheng.setSelection(_position);
							}
						}
					}
					break;
				case 2:
					_cityList = child_list_tmp;
					_cityAdapter = new AddrSelectAdapter(AddrEditActivity.this,R.layout.item_address, _cityList);
					sp_shi.setAdapter(_cityAdapter);
					if (!recvid.equals("0")) {//查看是否为编辑状态
						if (_addVo != null) {
							int _position = getAddrPosition(_cityList,_addVo.getCity());//默认值展现
							// Same preset as the province level, using the saved city id; cases 3
							// and 4 repeat it for district and town.
							if (_position > 0) {
								sp_shi.setSelection(_position);
							}
						}
					}
					break;
				case 3:
					_districtList = child_list_tmp;
					_districtAdapter = new AddrSelectAdapter(AddrEditActivity.this,R.layout.item_address, _districtList);
					sp_qu.setAdapter(_districtAdapter);
					if (!recvid.equals("0")) {//查看是否为编辑状态
						if (_addVo != null) {
							int _position = getAddrPosition(_districtList,_addVo.getDistrict());//默认值展现
							if (_position > 0) {
								sp_qu.setSelection(_position);
							}
						}
					}
					break;
				case 4:
					_townList = child_list_tmp;
					_townAdapter = new AddrSelectAdapter(AddrEditActivity.this,R.layout.item_address, _townList);
					sp_jie.setAdapter(_townAdapter);
					if (!recvid.equals("0")) {//查看是否为编辑状态
						if (_addVo != null) {
							int _position = getAddrPosition(_townList,_addVo.getTown());//默认值展现
							if (_position > 0) {
								sp_jie.setSelection(_position);
							}
						}
					}
					break;
				default:
					//do nothing
					break;
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(AddrEditActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	/**
	 * 用来查看需要定位到的位置。返回一个index
	 * 
	 * @param _addrList
	 * @param _addrid
	 * @return
	 */
	private int getAddrPosition(List<ChildAddrVo> _addrList, String _addrid){
		// -1 signals no match; callers check for a positive index before selecting.
		int _position = -1;
		for (int i = 0; i < _addrList.size(); i++) {
			// Ids are compared as strings, so the saved value must be formatted exactly like the
			// list's addrid.
			if (_addrList.get(i).getAddrid().equals(_addrid)) {
				_position = i;
				break;
			}
		}
		return _position;
	}

	
	/**
	 * 格式化地址，如果是空就变成空字符串处理。
	 * 
	 * @param ca
	 * @return
	 */
	private ChildAddrVo formatData(ChildAddrVo ca){
		// A placeholder is replaced by a blank copy, so the shared one in empty_list keeps its name.
		if (ca.getAddrid().equals("0")) {
			ca = new ChildAddrVo();
			ca.setAddrid("0");
			ca.setName("");
		}
		return ca;
	}
	

	/**
	 * 添加一个新地址
	 * 
	 */
	private void addrCreate(){
		// Each selected item passes through formatData, so a placeholder contributes an empty name
		// but keeps its id "0".
		ChildAddrVo sheng = formatData((ChildAddrVo)sp_sheng.getSelectedItem());
		ChildAddrVo shi = formatData((ChildAddrVo)sp_shi.getSelectedItem());
		ChildAddrVo qu = formatData((ChildAddrVo)sp_qu.getSelectedItem());
		ChildAddrVo jie = formatData((ChildAddrVo)sp_jie.getSelectedItem());
		// Example: province "A", city "B" and placeholders for district and town give "AB". With
		// all four placeholders the result is "", and the first check stops the submission.
		String _pre = sheng.getName() + shi.getName() + qu.getName() + jie.getName();
		// The checks stop at the first empty field, so only one message is shown per tap. Text is
		// compared as typed, so a field holding only whitespace counts as filled.
		if (_pre.equals("")) {
			Toast.makeText(AddrEditActivity.this, "请选择收货地址", Toast.LENGTH_SHORT).show();
		} else if (et_addr_name.getText().toString().equals("")) {
			Toast.makeText(AddrEditActivity.this, "请输入收货人姓名", Toast.LENGTH_SHORT).show();
		} else if (et_addr_mobile.getText().toString().equals("")) {
			Toast.makeText(AddrEditActivity.this, "请输入联系电话", Toast.LENGTH_SHORT).show();
		} else if (et_addr_address.getText().toString().equals("")) {
			Toast.makeText(AddrEditActivity.this, "请输入详细地址（门牌号）", Toast.LENGTH_SHORT).show();
		} else if (et_addr_postcode.getText().toString().equals("")) {
			Toast.makeText(AddrEditActivity.this, "请输入邮政编码", Toast.LENGTH_SHORT).show();
		} else {
			HttpUtils http = ApiTool.getHttp();
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "recv_addr_create");
			// The country is always sent as "1".
			params.addBodyParameter("country", "1");
			params.addBodyParameter("province", sheng.getAddrid());
			params.addBodyParameter("city", shi.getAddrid());
			params.addBodyParameter("district", qu.getAddrid());
			params.addBodyParameter("town", jie.getAddrid());
			params.addBodyParameter("pre", _pre);
			params.addBodyParameter("address", et_addr_address.getText().toString());
			params.addBodyParameter("postcode", et_addr_postcode.getText().toString());
			params.addBodyParameter("mobile", et_addr_mobile.getText().toString());
			params.addBodyParameter("name", et_addr_name.getText().toString());
			params.addBodyParameter("www_token", _user.getWww_token());
			
			http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/app_v1.php", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Success is judged by getMessage returning non-null, and only then does the
					// activity close. Otherwise the server's message is shown and the form stays
					// open.
					String Str = ApiTool.getMessage(responseInfo.result.toString());
					if (Str != null) {
						Toast.makeText(AddrEditActivity.this, "收货人地址添加成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(AddrEditActivity.this, ApiTool.getAny(responseInfo.result.toString(), "message"), Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(AddrEditActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
				}
			}); 
		}
	}
	
	
	
	/**
	 * 更新一个地址
	 * 
	 */
	private void addrUpdate(){
		// Builds and validates the request exactly as addrCreate does; the only differences are
		// the action name and the extra recvid that identifies the record.
		ChildAddrVo sheng = formatData((ChildAddrVo)sp_sheng.getSelectedItem());
		ChildAddrVo shi = formatData((ChildAddrVo)sp_shi.getSelectedItem());
		ChildAddrVo qu = formatData((ChildAddrVo)sp_qu.getSelectedItem());
		ChildAddrVo jie = formatData((ChildAddrVo)sp_jie.getSelectedItem());
		String _pre = sheng.getName() + shi.getName() + qu.getName() + jie.getName();
		if (_pre.equals("")) {
			Toast.makeText(AddrEditActivity.this, "请选择收货地址", Toast.LENGTH_SHORT).show();
		} else if (et_addr_name.getText().toString().equals("")) {
			Toast.makeText(AddrEditActivity.this, "请输入收货人姓名", Toast.LENGTH_SHORT).show();
		} else if (et_addr_mobile.getText().toString().equals("")) {
			Toast.makeText(AddrEditActivity.this, "请输入联系电话", Toast.LENGTH_SHORT).show();
		} else if (et_addr_address.getText().toString().equals("")) {
			Toast.makeText(AddrEditActivity.this, "请输入详细地址（门牌号）", Toast.LENGTH_SHORT).show();
		} else if (et_addr_postcode.getText().toString().equals("")) {
			Toast.makeText(AddrEditActivity.this, "请输入邮政编码", Toast.LENGTH_SHORT).show();
		} else {
			HttpUtils http = ApiTool.getHttp();
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "recv_addr_update");
			// The record id is taken from the intent extra rather than from _addVo.
			params.addBodyParameter("recvid", recvid);
			params.addBodyParameter("country", "1");
			params.addBodyParameter("province", sheng.getAddrid());
			params.addBodyParameter("city", shi.getAddrid());
			params.addBodyParameter("district", qu.getAddrid());
			params.addBodyParameter("town", jie.getAddrid());
			params.addBodyParameter("pre", _pre);
			params.addBodyParameter("address", et_addr_address.getText().toString());
			params.addBodyParameter("postcode", et_addr_postcode.getText().toString());
			params.addBodyParameter("mobile", et_addr_mobile.getText().toString());
			params.addBodyParameter("name", et_addr_name.getText().toString());
			params.addBodyParameter("www_token", _user.getWww_token());
			http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/app_v1.php", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String Str = ApiTool.getMessage(responseInfo.result.toString());
					if (Str != null) {
						Toast.makeText(AddrEditActivity.this, "收货人地址更新成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(AddrEditActivity.this, ApiTool.getAny(responseInfo.result.toString(), "message"), Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(AddrEditActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
				}
			});
		}	
	}

}
