/*
 * Static about screen; its only behavior is a back button that closes it.
 */
package com.dormedor.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dormedor.app.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AboutActivity extends Activity {

	// 头部返回键
	@OnClick(R.id.iv_about_back)
	public void iv_about_back(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// inject must come after setContentView so the annotated click handler can bind to a view
		// of this layout.
		ViewUtils.inject(this);
	}
}
