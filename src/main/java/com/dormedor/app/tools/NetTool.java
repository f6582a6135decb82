/*
 * Checks for an active, available network connection. When there is none, it opens NoNetActivity,
 * finishes the calling activity and returns false, so callers should stop their work on a false
 * result.
 */
package com.dormedor.app.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dormedor.app.activity.NoNetActivity;

public class NetTool {
	public static boolean netCheck(Activity act){
		ConnectivityManager manager = (ConnectivityManager) act.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// A missing connectivity service is treated the same as having no network.
		if(manager==null){
			goNoNetView(act);
			return false;
		}else{
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();
			if(networkinfo!=null && networkinfo.isAvailable()){
				return true;
			}else{
				goNoNetView(act);
				return false;
			}
		}
	}
	
	private static void goNoNetView(Activity act){
		Intent nonet_intent=new Intent(act,NoNetActivity.class);
		act.startActivity(nonet_intent);
		act.finish();
	}
	
}
