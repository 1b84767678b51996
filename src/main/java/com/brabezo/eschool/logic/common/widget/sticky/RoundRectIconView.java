/*
 * Clips the image to a rounded rectangle covering the whole view before ImageView draws it.
 */
package com.brabezo.eschool.logic.common.widget.sticky;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角矩形头像, 圆角半径为短边的 1/6.
 */
public class RoundRectIconView extends ImageView {
	private final Path mPath = new Path();

	public RoundRectIconView(Context context) {
		super(context);
	}

	public RoundRectIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Corner radius is a sixth of the shorter side: 120×90 gives 15.
		float r = Math.min(getWidth(), getHeight()) / 6f;
		mPath.reset();
		mPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), r, r, Path.Direction.CW);
		// save and restore keep the clip to the image drawing only.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
