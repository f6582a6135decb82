/*
 * Password change screen. It checks the lengths of the old and new passwords and sends both as MD5
 * hex with the user's token. It closes on success and shows the server's message on failure.
 */
package com.dormedor.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dormedor.app.R;
import com.dormedor.app.tools.ApiTool;
import com.dormedor.app.tools.MD5Tool;
import com.dormedor.app.tools.UserInfoTool;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class PassUpdateActivity extends Activity {
	@ViewInject(R.id.pass_update_old_pass)
	EditText pass_update_old_pass;
	@ViewInject(R.id.pass_update_new_pass)
	EditText pass_update_new_pass;

	// 头部返回键
	@OnClick(R.id.passupdate_back)
	public void passupdate_back(View v) {
		finish();
	}

	// 确定修改按钮
	@OnClick(R.id.pass_update_ok)
	public void pass_update_ok(View v) {
		String _old = pass_update_old_pass.getText().toString().trim();
		String _new = pass_update_new_pass.getText().toString().trim();
		// Only lengths are checked, after trimming: each must be 6 to 16 characters. So "abc12"
		// (5) or a 17-character entry is rejected before any request.
		if (_old.length() < 6 || _old.length() > 16 || _new.length() < 6 || _new.length() > 16) {
			Toast.makeText(PassUpdateActivity.this, "密码应为6-16位字母或数字", Toast.LENGTH_SHORT).show();
			return;
		}
		HttpUtils http = ApiTool.getHttp();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "user_pass_update");
		// Both passwords go out as 32-digit MD5 hex rather than as typed.
		params.addBodyParameter("old_password", MD5Tool.string2MD5(_old));
		params.addBodyParameter("password", MD5Tool.string2MD5(_new));
		params.addBodyParameter("www_token", UserInfoTool.getUser(this).getWww_token());
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/app_v1.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result.toString();
						// A null getMessage takes the failure path and shows the response's
						// message field; the screen stays open for another try.
						if (ApiTool.getMessage(result) == null) {
							Toast.makeText(PassUpdateActivity.this, ApiTool.getAny(result, "message"),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(PassUpdateActivity.this, "已成功修改密码", Toast.LENGTH_SHORT).show();
							finish();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(PassUpdateActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pass_update);
		ViewUtils.inject(this);
	}
}
