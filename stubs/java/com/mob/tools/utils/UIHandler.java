// Stand-in for the share service's UIHandler: delivers a message to a Handler.Callback on the main thread.
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {
	public static void sendEmptyMessage(int what, Handler.Callback callback) {
		new Handler(Looper.getMainLooper(), callback).sendEmptyMessage(what);
	}

	public static void sendMessage(Message msg, Handler.Callback callback) {
		new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
	}
}
