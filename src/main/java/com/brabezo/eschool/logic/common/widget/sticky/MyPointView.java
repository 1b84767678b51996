/*
 * Draws a single filled dot in one colour as a circle, a square or a five-pointed star, sized to a
 * square by onMeasure. onDraw rebuilds the paint and stores the width in the field w before
 * calling drawStar, so drawStar depends on being called from onDraw. The setters store the colour
 * or shape and then redraw.
 */
package com.brabezo.eschool.logic.common.widget.sticky;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint("DrawAllocation")
public class MyPointView extends View {

	private float w;
	private Paint mRingPaint;
	private int mRingColor = Color.parseColor("#ffffff");
	/**
	 * Defaults to the square shape; a value matching none of the constants draws nothing.
	 */
	private int drawMode = 1;
	public static final int DrawMode_Circle = 0;
	public static final int DrawMode_Rect = 1;
	public static final int DrawMode_Star = 2;

	public MyPointView(Context context) {
		super(context);
	}

	public MyPointView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		w = getWidth();
		mRingPaint = new Paint();
		mRingPaint.setColor(mRingColor);
		mRingPaint.setStyle(Paint.Style.FILL);
		mRingPaint.setAntiAlias(true);
		switch (drawMode) {
		case DrawMode_Circle:
			canvas.drawCircle(w / 2, w / 2, w / 2, mRingPaint);
			break;
		case DrawMode_Rect:
			canvas.drawRect(0, 0, w, w, mRingPaint);
			break;
		case DrawMode_Star:
			drawStar(canvas);
			break;
		default:
			break;
		}
	}

	public void setColor(int ringColor) {
		this.mRingColor = ringColor;
		invalidate();
	}

	/**
	 * 设置绘制形状
	 * 
	 * @param drawMode
	 *            绘制形状
	 * @see {@link #DrawMode_Circle}=圆形
	 * @see {@link #DrawMode_Rect}=矩形
	 * @see {@link #DrawMode_Star}=星形
	 */
	public void setDrawMode(int drawMode) {
		this.drawMode = drawMode;
		invalidate();
	}

	@SuppressLint("DrawAllocation")
	private void drawStar(Canvas canvas) {
		// 3.14
		float PI = (float) Math.PI;
		// 起始弧度
		float theta = -PI / (float) 10;
		// 10个顶点均匀分布, 相邻顶点弧度相差 {@code PI/5}
		float delta = 2 * PI / (float) 10;

		// Ten points alternate between radius w/2 and w/4, starting at -π/10 and stepping π/5. The
		// outer points fall at -18°, 54°, 126°, 198° and 270°, and since the screen y axis points
		// down, the 270° point is the star's top tip.
		float[][] vertices = new float[10][2];

		boolean out = true;

		float half = w / 2;// 外角
		float small = w / 4;

		for (int i = 0; i < 10; i++) {
			float radius = out ? half : small;
			// 定点坐标
			vertices[i][0] = (float) (Math.cos(theta) * radius);
			vertices[i][1] = (float) (Math.sin(theta) * radius);
			theta += delta;
			out = !out;
		}

		Path p = new Path();

		for (float[] coords : vertices) {
			// 中心点
			p.lineTo(coords[0] + w / 2, coords[1] + w / 2);
		}

		// 将终点设置为起点
		p.lineTo(vertices[0][0] + w / 2, vertices[0][1] + w / 2);

		// 关闭子路径
		p.close();

		// 画出星星
		canvas.drawPath(p, mRingPaint);
	}

	/**
	 * Uses the smaller of the two spec sizes for both sides, so the dot is square.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
		if (width < height) {
			setMeasuredDimension(width, width);
		} else {
			setMeasuredDimension(height, height);
		}
	}

}
