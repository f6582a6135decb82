/*
 * Lets the signed-in user change their nickname. onCreate loads the stored user and shows the
 * current name. The confirm handler trims the input, rejects empty text, and POSTs a user_update
 * request carrying the user's token. A non-null parsed reply updates the label, the user object
 * and the stored user, then closes the screen; a null reply or a network failure only shows a
 * toast.
 */
package com.dormedor.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dormedor.app.R;
import com.dormedor.app.tools.ApiTool;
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

public class NameUpdateActivity extends Activity {
	@ViewInject(R.id.name_update_name)
	TextView name_update_name;
	@ViewInject(R.id.name_update_new_name)
	EditText name_update_new_name;

	/**
	 * Loaded in onCreate; the confirm handler and its callback both read it.
	 */
	private UserVo _user;
	/**
	 * Kept as a field so the async callback can apply the name that was sent.
	 */
	private String _username;

	// 头部返回键
	@OnClick(R.id.nameupdate_back)
	public void nameupdate_back(View v) {
		this.finish();
	}

	// 确定修改按钮
	@OnClick(R.id.name_update_ok)
	public void name_update_ok(View v) {
		_username = name_update_new_name.getText().toString().trim();
		// Because of trim, whitespace-only input such as "  " counts as empty and sends no
		// request.
		if (_username.equals("")) {
			Toast.makeText(NameUpdateActivity.this, "请输入新的昵称", Toast.LENGTH_SHORT)
					.show();
		} else {

			HttpUtils http = ApiTool.getHttp();
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "user_update");
			params.addBodyParameter("username", _username);
			params.addBodyParameter("www_token", _user.getWww_token());
			http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/app_v1.php", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String Str = ApiTool.getMessage(responseInfo.result
									.toString());
							// A null result from getMessage is treated as a failed update; any
							// other value counts as success.
							if (Str == null) {
								Toast.makeText(NameUpdateActivity.this,
										"更新失败", Toast.LENGTH_SHORT).show();
							} else {
								name_update_name.setText("当前昵称："
										+ _username);
								// Saving back through setUser keeps the stored user in step with
								// the new name.
								_user.setUsername(_username);
								UserInfoTool.setUser(NameUpdateActivity.this,
										_user);
								Toast.makeText(NameUpdateActivity.this, "已成功更新昵称",
										Toast.LENGTH_SHORT).show();
								finish();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(NameUpdateActivity.this, "请检查网络",
									Toast.LENGTH_SHORT).show();
						}

					});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name_update);
		// Must follow setContentView so the @ViewInject fields can find their views.
		ViewUtils.inject(this);
		_user = UserInfoTool.getUser(this);
		name_update_name.setText("当前昵称：" + _user.getUsername());
	}
}
