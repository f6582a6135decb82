/*
 * Flow layout. onMeasure and onLayout walk the visible children with the same wrapping rule, so
 * the rows measured are the rows laid out. A child starts a new row when its width plus margins
 * would pass the inner width, unless it is first on its row. Height is the sum of row heights plus
 * padding, and width is always the size from the spec.
 */
package com.dormedor.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children left to right and starts a new row when the next one does not fit.
 */
public class SkuLayout extends ViewGroup {

	public SkuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// GONE children take no space in either pass.
			if (child.getVisibility() == GONE) continue;
			// Each child is measured against the parent's full specs, with nothing counted as
			// already used.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// E.g. inner width 300 and children 120 wide: the first two fit (x = 240), and the
			// third would need 360, so it starts row two. The x > 0 test puts a child wider than
			// the row on a row of its own instead of leaving an empty row before it.
			if (x + w > width - getPaddingLeft() - getPaddingRight() && x > 0) {
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
		setMeasuredDimension(width, resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// Same rule as onMeasure, with the inner width taken from the assigned bounds.
			if (x + w > width && x > 0) {
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			int cl = getPaddingLeft() + x + lp.leftMargin;
			int ct = getPaddingTop() + y + lp.topMargin;
			child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
	}

	/**
	 * These overrides make every child carry MarginLayoutParams, which both passes cast to.
	 */
	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
}
