// Stand-in for SwipeMenuListView: a ListView where a left swipe on a row shows that row's menu (from the creator) over its right end.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator creator;
	private OnMenuItemClickListener listener;
	private Rows rows;
	private int openPosition = INVALID_POSITION;
	private int downPosition = INVALID_POSITION;
	private float downX, downY;
	private boolean swiped;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		this.creator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		openPosition = INVALID_POSITION;
		rows = adapter == null ? null : new Rows(adapter);
		super.setAdapter(rows);
	}

	/** A move from right to left over a third of the width opens the touched row's menu, and the rest of that gesture is used up. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			swiped = false;
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
		} else if (swiped) {
			return true;
		} else if ((action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) && downPosition != INVALID_POSITION
				&& creator != null && downX - ev.getX() > getWidth() / 3f && downX - ev.getX() > Math.abs(ev.getY() - downY)) {
			swiped = true;
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			openPosition = downPosition;
			rows.notifyDataSetChanged();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void close() {
		openPosition = INVALID_POSITION;
		if (rows != null) rows.notifyDataSetChanged();
	}

	private View menuView(final int position) {
		final SwipeMenu menu = new SwipeMenu();
		creator.create(menu);
		LinearLayout layout = new LinearLayout(getContext());
		for (int i = 0; i < menu.items.size(); i++) {
			final int index = i;
			SwipeMenuItem item = menu.items.get(i);
			ImageView view = new ImageView(getContext());
			view.setBackground(item.background);
			view.setImageResource(item.icon);
			view.setScaleType(ImageView.ScaleType.CENTER);
			view.setOnClickListener(v -> {
				if (listener == null || !listener.onMenuItemClick(position, menu, index)) close();
			});
			layout.addView(view, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
		}
		return layout;
	}

	/** Puts each row of the app's adapter in a FrameLayout that also holds the menu while it is open. */
	private class Rows extends BaseAdapter {
		private final ListAdapter inner;

		Rows(ListAdapter inner) {
			this.inner = inner;
			inner.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout row = (FrameLayout) convertView;
			View child = inner.getView(position, row == null ? null : row.getChildAt(0), parent);
			if (row == null) row = new FrameLayout(getContext());
			if (row.getChildAt(0) != child) {
				row.removeAllViews();
				row.addView(child);
			}
			if (row.getChildCount() > 1) row.removeViewAt(1);
			if (position == openPosition && creator != null) row.addView(menuView(position),
					new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
			return row;
		}

		@Override public int getCount() { return inner.getCount(); }
		@Override public Object getItem(int position) { return inner.getItem(position); }
		@Override public long getItemId(int position) { return inner.getItemId(position); }
		@Override public boolean hasStableIds() { return inner.hasStableIds(); }
		@Override public int getViewTypeCount() { return inner.getViewTypeCount(); }
		@Override public int getItemViewType(int position) { return inner.getItemViewType(position); }
		@Override public boolean areAllItemsEnabled() { return inner.areAllItemsEnabled(); }
		@Override public boolean isEnabled(int position) { return inner.isEnabled(position); }
	}
}
