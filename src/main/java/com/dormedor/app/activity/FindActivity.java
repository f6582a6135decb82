/*
 * Resets a password using a mobile number and an SMS code. One click handler asks the server to
 * send a code to the number in the name field. Another checks the name, new password and code,
 * posts them, and on success stores the returned user through UserInfoTool and closes the screen.
 * Fields and handlers are bound by ViewUtils.inject in onCreate, so the handlers rely on that
 * having run. Both requests are asynchronous and report results only as toasts.
 */
package com.dormedor.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dormedor.app.R;
import com.dormedor.app.tools.ApiTool;
import com.dormedor.app.tools.MD5Tool;
import com.dormedor.app.tools.UserInfoTool;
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

public class FindActivity extends Activity
{
	@ViewInject(R.id.find_pass)
	private EditText find_pass;

	/**
	 * Holds the account, which is the mobile number used both to request the code and to reset the
	 * password.
	 */
	@ViewInject(R.id.find_name)
	private EditText find_name;

	@ViewInject(R.id.et_find_verfy)
	private EditText et_find_verfy;
	
	/**
	 * 返回
	 */
	@OnClick(R.id.find_back)
	public void find_back(View v)
	{
		finish();
	}
	
	/**
	 * 获取短信验证码
	 */
	@OnClick(R.id.tv_find_verfy)
	public void tv_find_verfy(View v)
	{
		// Only the length is checked, so any trimmed input of exactly 11 characters is sent. For
		// example, 10 digits shows the error toast and no request is made.
		String mobile = find_name.getText().toString().trim();
		if (mobile.length() != 11 )
		{
			Toast.makeText(this, "请正确填写手机号", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(this, "正在获取验证码...", Toast.LENGTH_SHORT).show();
			HttpUtils http = ApiTool.getHttp();
			RequestParams params = new RequestParams();
			params.addBodyParameter("account", mobile);
			params.addBodyParameter("isemail", "0");
			params.addBodyParameter("is_ajax", "true");
			http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/user-sendscode.htm", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// The branch is chosen by ApiTool.isError on the raw body. The other branch
					// shows the body's message field, so the server's own text reaches the user.
					if( ApiTool.isError(responseInfo.result.toString()))
					{
						Toast.makeText(FindActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(FindActivity.this, ApiTool.getAny(responseInfo.result.toString(), "message"), Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(FindActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 完成重置
	 */
	@OnClick(R.id.find_ok)
	public void find_ok(View v)
	{
		final String _username = find_name.getText().toString().trim();
		if ( _username.length() == 0 )
		{
			Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
		}
		else
		{
			String _pwd = find_pass.getText().toString().trim();
			// Bounds are inclusive: 6 and 16 characters pass, while 5 or 17 fail. Only the length
			// is tested.
			if ( _pwd.length() < 6 || _pwd.length() > 16)
			{
				Toast.makeText(this, "密码应为6-16位字母或数字", Toast.LENGTH_SHORT).show();
			}
			else
			{
				String verfy = et_find_verfy.getText().toString().trim();
				if ( verfy.length() == 0)
				{
					Toast.makeText(this, "请填写短信验证码", Toast.LENGTH_SHORT).show();
				}
				else
				{
					HttpUtils http = ApiTool.getHttp();
					RequestParams params = new RequestParams();
					params.addBodyParameter("account", _username);
					// The password is sent as the output of MD5Tool.string2MD5, not as typed.
					params.addBodyParameter("password", MD5Tool.string2MD5(_pwd));
					params.addBodyParameter("verification", verfy);
					
					params.addBodyParameter("is_ajax", "true");
					http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/user-findpwd.htm", params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// A null from ApiTool.getMessage counts as failure, so the message
							// field is shown instead and the screen stays open for another try.
							String Str =  ApiTool.getMessage(responseInfo.result.toString());
							if (Str == null) {
								Toast.makeText(FindActivity.this, ApiTool.getAny(responseInfo.result.toString(), "message"), Toast.LENGTH_SHORT).show();
								return;
							}
							Gson gson = ApiTool.getGson();
							// The payload is parsed as a UserVo and saved through UserInfoTool, so
							// a successful reset also leaves this user stored before the activity
							// finishes.
							UserVo _user = gson.fromJson(Str, UserVo.class);
							UserInfoTool.setUser(FindActivity.this, _user);
							Toast.makeText(FindActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
							FindActivity.this.finish();
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(FindActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find);

		// Must follow setContentView, because the injected fields and click handlers are looked up
		// in this layout.
		ViewUtils.inject(this);
	}
}
