/*
 * Fallback screen whose reload button restarts the app from its main screen.
 */
package com.dormedor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dormedor.app.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class NoNetActivity extends Activity {

	// 重新加载
	@OnClick(R.id.tv_reload)
	public void tv_reload(View v) {
		// Opens a fresh MainActivity and then closes this screen, so back does not return here.
		startActivity(new Intent(NoNetActivity.this, MainActivity.class));
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nonet);
		ViewUtils.inject(this);
	}
}
