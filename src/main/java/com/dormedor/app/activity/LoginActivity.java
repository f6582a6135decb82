/*
 * Signs a user in either with an account and password or through WeChat via ShareSDK. Both paths
 * post to the shop API and, on success, store the returned user with UserInfoTool and close the
 * screen. The password path sends its request straight from the click handler. The WeChat path
 * either reuses an identity already stored in the Wechat platform object or asks the SDK for user
 * info. The SDK callbacks post codes to handleMessage through UIHandler, which shows the status
 * toasts and, on MSG_LOGIN, sends the platform login request. The plat field is created in
 * onCreate and read by every WeChat step, so none of them may run before it.
 */
package com.dormedor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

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
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

public class LoginActivity extends Activity implements Handler.Callback, PlatformActionListener {
    @ViewInject(R.id.etPwd_login)private EditText _etPwd_login;
    @ViewInject(R.id.etUid_login)private EditText _etUid_login;
    @ViewInject(R.id.tvLogin_login)private TextView _tvLogin_login;
    //微信平台
    private Wechat plat;

    /**
     * Message codes passed through UIHandler to handleMessage; only MSG_LOGIN triggers a request,
     * the others only choose a toast.
     */
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR= 4;
    private static final int MSG_AUTH_COMPLETE = 5;

    @OnClick(R.id.login_back)
    public void login_back(View v){
        finish();
    }
    @OnClick(R.id.find_login)
    public void find_login(View v){
        Intent find_intent = new Intent(LoginActivity.this,FindActivity.class);
        startActivity(find_intent);
    }
    @OnClick(R.id.tvRegister_login)
    public void tvRegister_login_click(View v){
        Intent reg_intent = new Intent(LoginActivity.this,RegActivity.class);
        startActivity(reg_intent);
        overridePendingTransition(R.anim.no_anim_out,R.anim.no_anim_in);
        // Finishing after opening registration keeps this screen off the back stack, and the two
        // no-animation resources make the switch without a visible transition.
        finish();
    }
    @OnClick(R.id.weixin_login)
    public void weixin_login(View v){
        // With a valid stored authorization and a non-empty stored user id, authorization is
        // skipped. The found toast is queued first, then login queues MSG_LOGIN, so handleMessage
        // shows them in that order.
        if (plat.isValid()) {
            String userId = plat.getDb().getUserId();
            if (!TextUtils.isEmpty(userId)) {
                UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
                login(plat.getName(), userId, null);
                return;
            }
        }
        // The listener must be set before showUser, because the user-info result arrives only
        // through onComplete, onError or onCancel on this listener.
        plat.setPlatformActionListener(LoginActivity.this);
        plat.SSOSetting(false);
        plat.showUser(null);
    }

    @OnClick(R.id.tvLogin_login)
    public void tvLogin_login_click(View v){
        String _username = _etUid_login.getText().toString().trim();
        // Inputs are trimmed first, so an account made only of spaces counts as empty.
        if (_username.length()==0){
            Toast.makeText(this,"账号不能为空", Toast.LENGTH_SHORT).show();
        }else{
            String _pwd = _etPwd_login.getText().toString().trim();
            int len=_pwd.length();
            // Accepts 6 to 16 characters inclusive after trimming: 5 is rejected, 6 and 16 pass,
            // 17 is rejected. The characters themselves are not checked here.
            if ((len<6)||(len>16)){
                Toast.makeText(this,"密码应为6-16位字母或数字", Toast.LENGTH_SHORT).show();
            }
            else {
                HttpUtils http = ApiTool.getHttp();
                RequestParams params = new RequestParams();
                params.addBodyParameter("action","user_login");
                params.addBodyParameter("account",_username);
                // The password is sent only as MD5Tool's hash of the trimmed text.
                params.addBodyParameter("password", MD5Tool.string2MD5(_pwd));
                http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/app_v1.php", params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // A null from getMessage is treated as a failed login, and the raw body's
                        // message field is shown instead. Otherwise the returned text is parsed as
                        // a UserVo, saved as the current user, and the screen closes.
                        String str = ApiTool.getMessage(responseInfo.result.toString());
                        if (str==null){
                            Toast.makeText(LoginActivity.this,ApiTool.getAny(responseInfo.result.toString(), "message"), Toast.LENGTH_SHORT).show();
                        }else {
                            Gson gson = ApiTool.getGson();
                            UserVo _user =gson.fromJson(str,UserVo.class);
                            UserInfoTool.setUser(LoginActivity.this,_user);
                            Toast.makeText(LoginActivity.this,"登录成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Reached on transport errors; a rejection reported in the response body
                        // comes back through onSuccess instead.
                        Toast.makeText(LoginActivity.this,"请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ViewUtils.inject(this);
        // initSDK runs before the Wechat platform is built, and stopSDK in onDestroy is its pair.
        ShareSDK.initSDK(this);
        plat = new Wechat(this);
    }

    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> res) {
        // Only results of the user-info action started by showUser are acted on; results for other
        // actions are ignored.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
            // The complete toast is queued before MSG_LOGIN, so it appears first.
            login(platform.getName(), platform.getDb().getUserId(), res);
        }
    }
    public void onError(Platform platform, int action, Throwable t) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
        }
    }
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }
    protected void onDestroy() {
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }
    /**
     * Only posts MSG_LOGIN with the platform name. handleMessage then reads the openid, name and
     * avatar from plat's stored data.
     */
    private void login(String plat, String userId,
                       HashMap<String, Object> userInfo) {
        Message msg = new Message();
        msg.what = MSG_LOGIN;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }
    public boolean handleMessage(Message msg) {
        switch(msg.what) {
            case MSG_LOGIN: {
                Toast.makeText(this, "使用微信登陆中", Toast.LENGTH_SHORT).show();
                HttpUtils http = ApiTool.getHttp();
                RequestParams params = new RequestParams();
                params.addBodyParameter("action","plat_user_login");
                params.addBodyParameter("platid","3");
                params.addBodyParameter("openid",plat.getDb().getUserId());
                params.addBodyParameter("username",plat.getDb().getUserName());
                params.addBodyParameter("avatar",plat.getDb().getUserIcon().toString());
                // token_key is the MD5 of the two hex hashes, of the platid value "3" and of the
                // openid, joined. substring(3,23) keeps the 20 characters at indexes 3 to 22.
                String token_key = MD5Tool.string2MD5(MD5Tool.string2MD5("3") + MD5Tool.string2MD5(plat.getDb().getUserId()));
                token_key = token_key.substring(3,23);
                params.addBodyParameter("token_key", token_key);
                http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/app_v1.php", params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Same handling as the password login: null from getMessage shows the
                        // server message; otherwise the user is stored and the screen closes.
                        String str = ApiTool.getMessage(responseInfo.result.toString());
                        if (str==null){
                            Toast.makeText(LoginActivity.this,ApiTool.getAny(responseInfo.result.toString(), "message"), Toast.LENGTH_SHORT).show();
                        }else {
                            Gson gson = ApiTool.getGson();
                            UserVo _user =gson.fromJson(str,UserVo.class);
                            UserInfoTool.setUser(LoginActivity.this,_user);
                            Toast.makeText(LoginActivity.this,"登录成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(LoginActivity.this,"请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }break;
            case MSG_USERID_FOUND: {
                Toast.makeText(this, "用户信息已存在，正在跳转登录操作…",
                        Toast.LENGTH_SHORT).show();
            }break;
            case MSG_AUTH_CANCEL: {
                Toast.makeText(this, "授权操作已取消", Toast.LENGTH_SHORT)
                        .show();
            }break;
            case MSG_AUTH_ERROR: {
                Toast.makeText(this, "授权操作遇到未知错误,您可能没有安装微信客户端或微信版本过低.", Toast.LENGTH_SHORT)
                        .show();
            }break;
            case MSG_AUTH_COMPLETE: {
                Toast.makeText(this, "授权成功，正在跳转登录操作…",
                        Toast.LENGTH_SHORT).show();
            }break;
        }
        // Returns false for every code, so the message is never reported as consumed.
        return false;
    }

}
