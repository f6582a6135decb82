/*
 * setImagesUrl rebuilds one full-size image and one dot per URL, and show makes a single image
 * visible and marks its dot. A main-thread Handler runs next, which advances and reposts itself
 * every 3000 ms while there is more than one image. A swipe restarts it, and detaching from the
 * window cancels it. current is shared by the timer, the swipe and show, and show's wrapping keeps
 * it in range.
 */
package com.dormedor.app.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormedor.app.R;
import com.dormedor.app.activity.ItemReadActivity;
import com.dormedor.app.tools.ApiTool;
import com.dormedor.app.tools.DisplayTool;

import java.util.ArrayList;
import java.util.List;

/**
 * The home carousel: one image at a time with a dot per image. It moves on every 3 s and by a
 * horizontal swipe; a tap opens ItemReadActivity with that image's itemid.
 */
public class SlideView extends FrameLayout {

	private Context context;
	private FrameLayout vp_slider;
	private LinearLayout ll_slider_dot;
	/**
	 * One entry per image, in the same order as the dots in ll_slider_dot; show relies on the
	 * indexes matching.
	 */
	private List<ImageView> images = new ArrayList<ImageView>();
	private int current = 0;
	/**
	 * X of the last ACTION_DOWN, compared with later events to tell a swipe from a tap.
	 */
	private float downX;
	private int touchSlop;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable next = new Runnable() {
		@Override
		public void run() {
			show(current + 1);
			handler.postDelayed(this, 3000);
		}
	};

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.widget_slide, this);
		vp_slider = (FrameLayout) findViewById(R.id.vp_slider);
		ll_slider_dot = (LinearLayout) findViewById(R.id.ll_slider_dot);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setImagesUrl(List<String> imgs, final List<String> itemids) {
		// Stops the old timer before rebuilding so the old loop does not run beside a new one.
		handler.removeCallbacks(next);
		vp_slider.removeAllViews();
		ll_slider_dot.removeAllViews();
		images.clear();
		for (int i = 0; i < imgs.size(); i++) {
			// itemids must have at least as many entries as imgs; a tap opens the item at the same
			// index.
			final String itemid = itemids.get(i);
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ItemReadActivity.class);
					intent.putExtra("itemid", itemid);
					context.startActivity(intent);
				}
			});
			ApiTool.getImg(context).display(iv, imgs.get(i));
			vp_slider.addView(iv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			images.add(iv);
			// Dots are 8 dp squares with half that as each side margin, e.g. 22 px with 11 px per
			// side at density 2.75.
			int size = DisplayTool.dp2px(context, 8);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			ll_slider_dot.addView(new View(context), lp);
		}
		show(0);
		// A single image never auto-advances, and an empty list shows nothing.
		if (images.size() > 1) {
			handler.postDelayed(next, 3000);
		}
	}

	/** Shows image i (wrapping round) and marks its dot. */
	private void show(int i) {
		if (images.isEmpty()) return;
		// Wraps both ways: with 4 images, i = 4 gives 0 and i = -1 gives 3. Callers pass only 0 or
		// current ± 1, so i never goes below -size.
		current = (i + images.size()) % images.size();
		for (int n = 0; n < images.size(); n++) {
			images.get(n).setVisibility(n == current ? VISIBLE : GONE);
			ll_slider_dot.getChildAt(n).setBackgroundColor(n == current ? Color.WHITE : Color.GRAY);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && Math.abs(ev.getX() - downX) > touchSlop) {
			// A swipe restarts the timer so the next image stays its full 3 s.
			handler.removeCallbacks(next);
			// A move to the left (x decreased) shows the next image; a move to the right shows the
			// previous one.
			show(ev.getX() < downX ? current + 1 : current - 1);
			if (images.size() > 1) {
				handler.postDelayed(next, 3000);
			}
		}
		// Always true, so the rest of the gesture, including ACTION_UP, keeps arriving here.
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the timer so it does not keep reposting for a detached view.
		handler.removeCallbacks(next);
	}
}
