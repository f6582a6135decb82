/*
 * Settings screen with name change, password change, about, share and logout entries. onCreate
 * makes the name, password and logout rows and their divider lines visible only for a logged-in
 * user, so their logged-out state comes from the layout.
 */
package com.dormedor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dormedor.app.R;
import com.dormedor.app.tools.UserInfoTool;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SetActivity extends Activity {
	@ViewInject(R.id.set_name)
	private RelativeLayout set_name;

	@ViewInject(R.id.set_pass)
	private RelativeLayout set_pass;

	@ViewInject(R.id.set_logout)
	private TextView set_logout;

	@ViewInject(R.id.set_name_bottom_line)
	private View set_name_bottom_line;

	@ViewInject(R.id.set_pass_bottom_line)
	private View set_pass_bottom_line;

	@OnClick(R.id.set_back)
	public void set_back(View view) {
		finish();
	}

	@OnClick(R.id.set_logout)
	public void set_logout(View view) {
		// After logout the screen relaunches itself with no animation and finishes; because
		// initWidget only runs in onCreate, the new instance is what stops the logged-in rows from
		// being made visible.
		UserInfoTool.Logout(this);
		Toast.makeText(SetActivity.this, "退出登录成功", Toast.LENGTH_SHORT).show();
		startActivity(new Intent(this, SetActivity.class));
		SetActivity.this.overridePendingTransition(R.anim.no_anim_out, R.anim.no_anim_in);
		finish();
	}
	
	@OnClick(R.id.set_name)
	public void set_name(View view) {
		startActivity(new Intent(this, NameUpdateActivity.class));
	}

	@OnClick(R.id.set_pass)
	public void set_pass(View view) {
		startActivity(new Intent(this, PassUpdateActivity.class));
	}

	@OnClick(R.id.set_about)
	public void set_about(View view) {
		startActivity(new Intent(this, AboutActivity.class));
	}

	@OnClick(R.id.set_share)
	public void set_share(View view) {
		showShare();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		ViewUtils.inject(this);
		initWidget();
	}

	private void initWidget() {
		if (UserInfoTool.isLogin(this)) {
			set_pass.setVisibility(View.VISIBLE);
			set_name.setVisibility(View.VISIBLE);
			set_logout.setVisibility(View.VISIBLE);
			set_name_bottom_line.setVisibility(View.VISIBLE);
			set_pass_bottom_line.setVisibility(View.VISIBLE);
		}
	}

	private void showShare() {
		// The SDK is initialised on each share, before the OnekeyShare panel is filled with title,
		// text, image and link values and shown.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTitle(getString(R.string.share));
		oks.setTitleUrl("http://www.store.example");
		oks.setText("优品汇是一个专注于中韩跨境电子商务应用。拥有韩国国内各类目品牌商品，化妆品类目品牌齐全，服装类目。从知名品牌到东大门商品应有尽有，母婴类目商品覆盖从孕早期至儿童");
		oks.setImagePath("http://www.store.example/upload/diy-2/logo.png");
		oks.setImageUrl("http://www.store.example/upload/diy-2/logo.png");
		oks.setUrl("http://www.store.example");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.store.example");
		// 启动分享GUI
		oks.show(this);
	}
}
