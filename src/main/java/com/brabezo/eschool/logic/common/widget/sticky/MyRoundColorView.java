/*
 * Fills a circle centred in the view, with radius half its shorter side, in white until setColor
 * changes the paint and redraws.
 */
package com.brabezo.eschool.logic.common.widget.sticky;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 实心圆点, 颜色由 setColor 设置.
 */
public class MyRoundColorView extends View {
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyRoundColorView(Context context) {
		super(context);
		mPaint.setColor(Color.WHITE);
	}

	public MyRoundColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A 40×30 view gives a 15px radius.
		float r = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, mPaint);
	}

	public void setColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}
}
