/*
 * Draws a battery icon whose size comes entirely from the view's width: a rounded frame, a cap
 * above it, and a fill bar whose height follows the charge with the number written on it. A charge
 * of -1 draws the characters 无数据 instead of the fill. setPower clamps other values to 0..100 and
 * starts a blink that alternates the frame colour when the charge is below 11. The blink is a
 * Runnable that re-posts itself; stop and onDetachedFromWindow remove it, and onAttachedToWindow
 * starts it again.
 */
package com.brabezo.eschool.logic.common.widget.sticky;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint("DrawAllocation")
public class BatteryView extends View {
	/**
	 * -1 means no value, which onDraw renders as text instead of a fill.
	 */
	private int mPower = -1;
	/**
	 * Frame and cap colour; the blink runnable and stop rewrite it.
	 */
	private String color = "#999999";
	private String powerColor = "#19e01e";
	public BatteryView(Context context) {
		super(context);
	}

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		// The int divisions truncate before the float conversion. For w = 60: lineWidth 8, border
		// 4, body height 90, corner radius 6, cap 24 × 8.
		float lineWidth = w / 7;
		float more = w / 15;//边框粗细
		float h = w * (float) 1.5;// 高度
		float line_w = w / 15;//边框粗细
		float line1_w = w * 2 / 5;//头部宽度
		float line1_h = lineWidth;//头部高度
		float m2 = w / 15;//边框间隔
		float r = w / 10;

		Paint paint = new Paint();
		paint.setColor(Color.parseColor(color));// 颜色
		paint.setAntiAlias(true);
		paint.setStrokeWidth(line_w);
		paint.setStyle(Paint.Style.STROKE);
		RectF oval1 = new RectF(more,//
				lineWidth,//
				w - more,//
				lineWidth + h);
		canvas.drawRoundRect(oval1, r, r, paint);

		Paint mPaintRing = new Paint(paint);
		mPaintRing.setColor(Color.parseColor(powerColor));
		// Below 34 the fill takes the middle colour, and below 11 the last colour; the -1 state
		// also passes these checks, but no fill is drawn for it.
		if (mPower < 34) {
			mPaintRing.setColor(Color.parseColor("#ff771f"));
		}
		if (mPower < 11) {
			mPaintRing.setColor(Color.parseColor("#ff0000"));
		}
		mPaintRing.setStyle(Paint.Style.FILL);// 设置画笔为实心
		if (mPower >= 0) {
			// Py is the empty share of the bar. For w = 60 and charge 50, Py = 0.5 and top = 8 + 2
			// + 4 + (int)(78 × 0.5) = 53, against a bottom of 92.
			float Py = 1 - ((float) mPower / (float) 100);
			float left = line_w * 1.5f + m2;
			float top = lineWidth + line_w/2 + m2 + (int) ((h - 3 * m2) * Py);
			float right = w - line_w*1.5f - m2;
			float bottom = lineWidth + h - line_w/2 - m2;
			// When the fill would be under a pixel high and the charge is positive, top is raised
			// one pixel so a sliver stays visible.
			if (top + 1 > bottom) {
				if (mPower>0) {
					top--;
				}
			}
			RectF powerRect = new RectF(left, top, right, bottom);
			canvas.drawRoundRect(powerRect, 1, 1, mPaintRing);
			Paint paintText = new Paint();
			paintText.setColor(Color.BLACK);//
			paintText.setStyle(Paint.Style.FILL);//
			paintText.setAntiAlias(true);
			paintText.setTextSize(w * (float) 0.6);
			if (mPower == 100) {
				paintText.setTextSize(w / 2);
			}
			// The width of "0" is used as the vertical offset, placing the baseline about half a
			// digit below the body's centre.
			float tw = paintText.measureText(mPower + "");
			float th = paintText.measureText("0");
			canvas.drawText(mPower + "", w / 2 - tw / (float) 2, h / (float) 2
					+ lineWidth + th / (float) 2, paintText);
		} else {
			Paint paintText = new Paint();
			paintText.setColor(Color.parseColor("#3388ff"));//
			paintText.setStyle(Paint.Style.FILL);//
			paintText.setAntiAlias(true);
			paintText.setTextSize(w * 2 / 5);
			// All three characters are centred on the width of the first one and stacked downward
			// from about mid-height.
			float tw = paintText.measureText("无");
			canvas.drawText("无", w / 2 - tw / (float) 2, h / (float) 2 + lineWidth
					/ (float) 2 + 2 - tw/(float)2, paintText);

			canvas.drawText("数", w / 2 - tw / (float) 2, h / (float) 2 + lineWidth
					/ (float) 2 + tw/(float)2, paintText);

			canvas.drawText("据", w / 2 - tw / (float) 2, h / (float) 2 + lineWidth
					/ (float) 2 + tw * 3 /(float)2, paintText);

		}

		float code_left = w / (float) 2 - line1_w / (float) 2;
		float code_top = 0;
		float code_right = code_left + line1_w;
		float code_bottom = line1_h;
		RectF oval2 = new RectF(code_left, code_top, code_right, code_bottom);
		// The cap reuses the filled paint but in the frame colour, so it blinks together with the
		// frame.
		mPaintRing.setColor(Color.parseColor(color));
		canvas.drawRoundRect(oval2, r / 2, r / 2, mPaintRing);
	}
	
	Handler handler = new Handler();
	boolean flag;
	/**
	 * Switches the frame colour every 500 ms and re-posts itself until stop, or the view leaving its
	 * window, removes it.
	 */
	Runnable blinkRunnable = new Runnable() {
		@Override
		public void run() {
			if (flag) {
				color = "#909090";
				flag=false;
			} else {
				color = "#ff4444";
				flag=true;
			}
			invalidate();
			handler.postDelayed(this, 500);
		}
	};
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 重新显示时恢复低电量闪烁
		if (mPower >= 0) {
			// mPower is already clamped here, so this only restarts the low-charge blink that
			// onDetachedFromWindow removed.
			setPower(mPower);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// 离开窗口时停止闪烁，不再持有视图
		handler.removeCallbacks(blinkRunnable);
		super.onDetachedFromWindow();
	}

	public void stop() {
		//停止电量闪烁
		handler.removeCallbacks(blinkRunnable);
		color = "#909090";
		invalidate();
	}
	
	/**
	 * 设置当前电量
	 * 电量不足时闪烁提示
	 * @param power
	 */
	public void setPower(int power) {
		mPower = power;
		// stop resets the frame colour first, so a blink left over from an earlier low value does
		// not keep running.
		stop();
		if (mPower == -1) {
			invalidate();
		} else {
			// Only -1 keeps the no-data state; for example -5 becomes 0 and 150 becomes 100.
			if (mPower < 0) {
				mPower = 0;
			}
			if (mPower > 100) {
				mPower = 100;
			}
			if(mPower < 11){
				//定时器刷新电量闪烁提示
				stop();
				// The first colour switch comes after 1000 ms; after that, each switch comes 500
				// ms after the previous one.
				handler.postDelayed(blinkRunnable, 1000);
			}
			invalidate();
		}

	}
}
