// Stand-in for the sign-in and share service's SDK entry: nothing to start or stop.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
