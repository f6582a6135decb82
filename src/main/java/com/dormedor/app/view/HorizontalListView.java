/*
 * Shows every item of a ListAdapter side by side in a horizontally scrolling row. It rebuilds the
 * whole row whenever the adapter reports a change through the observer. A click on an item view is
 * forwarded to the item click listener with that item's position and id.
 */
package com.dormedor.app.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal row of an adapter's views. The click listener gets null for the AdapterView.
 */
public class HorizontalListView extends HorizontalScrollView {

	private LinearLayout row;
	private ListAdapter adapter;
	private AdapterView.OnItemClickListener onItemClickListener;
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row);
	}

	public void setAdapter(ListAdapter _adapter) {
		// The old adapter is unregistered so its changes no longer rebuild this row; _adapter must
		// be non-null.
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = _adapter;
		adapter.registerDataSetObserver(observer);
		fill();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	private void fill() {
		// All views are recreated with no recycled view passed in, so each change rebuilds every
		// item.
		row.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View v = adapter.getView(i, null, row);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The listener is read at click time, so it may be set before or after the
					// adapter.
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(null, view, position, adapter.getItemId(position));
					}
				}
			});
			row.addView(v);
		}
	}
}
