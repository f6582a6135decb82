// Stand-in for the WeChat sign-in platform: showUser authorises one fixed stand-in account at once.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public class Wechat extends Platform {
	public static final String NAME = "Wechat";

	public Wechat(Context context) {
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public void showUser(String account) {
		authorize("wx-standin-openid", "wxuser", "http://www.shop.example/upload/avatar/wxuser.png", new HashMap<String, Object>());
	}
}
