/*
 * Registration screen. xUtils injects the fields and binds the click handlers by view id once
 * onCreate has set the layout. "Get code" posts the mobile number to a send endpoint. "Register"
 * checks the fields locally, then posts mobile, password hash and code. On success the returned
 * user is cached through UserInfoTool, SelfActivity opens and this screen closes. Every error or
 * network failure only shows a toast, so the user stays on the form.
 */
package com.dormedor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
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

//注册
public class RegActivity extends Activity {

	@ViewInject(R.id.tvRegist_regist)
	private TextView _tvRegist_regist;

	@ViewInject(R.id.tvGet_verify)
	private TextView _tvGet_verify;

	@ViewInject(R.id.etUsername_regist)
	private EditText _etUsername_regist;

	@ViewInject(R.id.etPwd_regist)
	private EditText _etPwd_regist;

	@ViewInject(R.id.verify_regist)
	private EditText _verify_regist;

	// 返回
	@OnClick(R.id.reg_back)
	public void reg_back(View v) {
		RegActivity.this.finish();
	}

	// 用户登录
	@OnClick(R.id.tvBack_regist)
	public void tvBack_regist(View v) {
		Intent login_intent = new Intent(RegActivity.this, LoginActivity.class);
		startActivity(login_intent);
		// 结束无动画
		overridePendingTransition(R.anim.no_anim_out, R.anim.no_anim_in);
		RegActivity.this.finish();
	}

	// 获取验证码
	@OnClick(R.id.tvGet_verify)
	public void _tvGet_verify_click(View v) {
		String mobile = _etUsername_regist.getText().toString().trim();
		// Only the length is checked: any 11 characters pass, including non-digits.
		if (mobile.length() != 11) {
			Toast.makeText(RegActivity.this, "请正确填写手机号", Toast.LENGTH_SHORT)
					.show();
		} else {

			Toast.makeText(RegActivity.this, "正在获取验证码...", Toast.LENGTH_SHORT)
					.show();

			// 提交
			HttpUtils http = ApiTool.getHttp();
			RequestParams params = new RequestParams();
			params.addBodyParameter("mobile", mobile);
			http.send(HttpRequest.HttpMethod.POST,
					"https://www.shop.example/user-sendpass.htm",
					params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// When isError returns true the "code sent" toast is shown; otherwise
							// the response's "message" field is displayed.
							if (ApiTool.isError(responseInfo.result.toString())) {
								Toast.makeText(RegActivity.this, "验证码已发送",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										RegActivity.this,
										ApiTool.getAny(
												responseInfo.result.toString(),
												"message"), Toast.LENGTH_SHORT)
										.show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(RegActivity.this, "请检查网络",
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	// 注册
	@OnClick(R.id.tvRegist_regist)
	public void tvRegist_regist_click(View v) {
		String username = _etUsername_regist.getText().toString().trim();
		String pwd = _etPwd_regist.getText().toString().trim();
		String verify = _verify_regist.getText().toString().trim();
		// Checks run in order, and only the first failure is reported; for example, a valid mobile
		// with the 5-character password "abc12" stops at the password check.
		if (username.length() != 11) {
			Toast.makeText(RegActivity.this, "请正确填写手机号", Toast.LENGTH_SHORT)
					.show();
		} else if (pwd.length() < 6 || pwd.length() > 16) {
			Toast.makeText(RegActivity.this, "密码应为6-16位字母或数字",
					Toast.LENGTH_SHORT).show();
		} else if (verify.length() != 6) {
			Toast.makeText(RegActivity.this, "请正确填写验证码", Toast.LENGTH_SHORT)
					.show();
		} else {

			// 提交
			HttpUtils http = ApiTool.getHttp();
			RequestParams params = new RequestParams();
			params.addBodyParameter("mobile", username);
			// The trimmed password is sent as its MD5 string from MD5Tool, not as typed.
			params.addBodyParameter("password", MD5Tool.string2MD5(pwd));
			params.addBodyParameter("verification", verify);
			http.send(HttpRequest.HttpMethod.POST,
					"https://www.shop.example/user-create.htm", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// UserVo
							String Str = ApiTool.getMessage(responseInfo.result
									.toString());
							// A null payload from getMessage means no user data came back, so the
							// server's "message" is shown and nothing is cached.
							if (Str == null) {
								Toast.makeText(RegActivity.this, ApiTool.getAny(responseInfo.result.toString(), "message"), Toast.LENGTH_SHORT).show();
								return;
							}
							Gson gson = ApiTool.getGson();
							UserVo _user = gson.fromJson(Str, UserVo.class);
							// If the parsed user has no token, it is filled from the "token" key
							// of the same payload before caching.
							if (_user.getWww_token() == null) {
								_user.setWww_token(ApiTool.getAny(Str, "token"));
							}
							// 保存到缓存
							UserInfoTool.setUser(RegActivity.this, _user);
							// 跳转到我的
							Intent intent = new Intent(RegActivity.this,
									SelfActivity.class);
							startActivity(intent);
							// 结束
							RegActivity.this.finish();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(RegActivity.this, "请检查网络",
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		// Injection must follow setContentView, because the annotated views are looked up in the
		// layout just set.
		ViewUtils.inject(this);
	}
}
