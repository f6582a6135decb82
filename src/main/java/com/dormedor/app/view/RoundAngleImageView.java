/*
 * Clips the normal image drawing to a rounded rectangle as large as the view.
 */
package com.dormedor.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn with rounded corners (radius a sixth of the shorter side).
 */
public class RoundAngleImageView extends ImageView {

	private Path path = new Path();

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Recomputed every frame from the current size, e.g. a 120×90 view gets r = 15.
		float r = Math.min(getWidth(), getHeight()) / 6f;
		path.reset();
		path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), r, r, Path.Direction.CW);
		// save and restore keep the clip to this image's drawing only; path is reset and reused on
		// each frame.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
