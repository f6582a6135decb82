package com.dormedor.app;

import android.app.Activity;
import android.widget.ImageView;

import com.dormedor.app.activity.LoginActivity;
import com.dormedor.app.activity.SelfActivity;
import com.dormedor.app.activity.SetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import static com.dormedor.app.AccountAddrTest.cascaded;
import static com.dormedor.app.AccountAddrTest.editor;

/** Screenshots of login, my page, settings and the address editor in target/shots, each with its parts on screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountShotsTest extends Harness {
	@Test
	public void accountShots() throws Exception {
		shot(Robolectric.buildActivity(LoginActivity.class).setup().get(), "login", R.id.etUid_login, R.id.etPwd_login,
				R.id.tvLogin_login, R.id.tvRegister_login, R.id.find_login, R.id.weixin_login);
		login();
		Activity self = Robolectric.buildActivity(SelfActivity.class).setup().get();
		waitFor(() -> ((ImageView) self.findViewById(R.id.self_avatar)).getDrawable() != null);
		shot(self, "self", R.id.self_avatar, R.id.self_username, R.id.self_mobile, R.id.self_upload, R.id.self_myorder,
				R.id.self_myfav, R.id.self_myaddr, R.id.self_setting, R.id.llSelf_item_home_footbar);
		shot(Robolectric.buildActivity(SetActivity.class).setup().get(), "settings", R.id.set_name, R.id.set_pass,
				R.id.set_share, R.id.set_about, R.id.set_logout);
		Activity addr = editor("1");
		cascaded(addr, "广东省/广州市/天河区/石牌街道");
		shot(addr, "addr", R.id.et_addr_name, R.id.et_addr_mobile, R.id.sp_sheng, R.id.sp_shi, R.id.sp_qu, R.id.sp_jie,
				R.id.et_addr_address, R.id.et_addr_postcode, R.id.tv_addr_ok);
	}
}
