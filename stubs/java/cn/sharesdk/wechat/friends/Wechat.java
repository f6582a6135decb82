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
		HashMap<String, Object> info = new HashMap<>();
		info.put("openid", "wx-standin-openid");
		info.put("nickname", "wxuser");
		info.put("headimgurl", "http://www.shop.example/upload/avatar/wxuser.png");
		authorize((String) info.get("openid"), (String) info.get("nickname"), (String) info.get("headimgurl"), info);
	}
}
