/*
 * Draws a circle with a light fill and a blue wave whose height follows nowFlow against allFlow. A
 * self-reposting Runnable moves the wave on every 50 ms between startWave and stopWave.
 */
package com.brabezo.eschool.logic.common.widget.sticky;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水波进度球: 水位 = nowFlow / allFlow (allFlow 为 0 时水位为 0), startWave 后波浪流动, stopWave 停止.
 */
public class WaterWaveView extends View {
	private int allFlow;
	private int nowFlow;
	/** 波浪相位, 每帧前进一点 */
	private float phase;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private final Handler handler = new Handler();
	private final Runnable waveRunnable = new Runnable() {
		@Override
		public void run() {
			phase += 0.2f;
			invalidate();
			handler.postDelayed(this, 50);
		}
	};

	public WaterWaveView(Context context) {
		super(context);
	}

	public WaterWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAllFlow(int allFlow) {
		this.allFlow = allFlow;
		invalidate();
	}

	public void setNowFlow(int nowFlow) {
		this.nowFlow = nowFlow;
		invalidate();
	}

	public void startWave() {
		// Removing first keeps a single loop running, so repeated calls do not speed the wave up.
		handler.removeCallbacks(waveRunnable);
		handler.post(waveRunnable);
	}

	public void stopWave() {
		handler.removeCallbacks(waveRunnable);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth();
		float h = getHeight();
		float r = Math.min(w, h) / 2;
		// The level is capped at 1, and an allFlow of 0 or less gives an empty ball.
		float level = allFlow > 0 ? Math.min(1f, (float) nowFlow / allFlow) : 0;
		// 圆形容器
		mPath.reset();
		mPath.addCircle(w / 2, h / 2, r, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mPath);
		canvas.drawColor(Color.parseColor("#e0f0ff"));
		// 水面: 正弦曲线, 振幅为半径的 1/10
		float top = h / 2 + r - 2 * r * level;
		mPath.reset();
		mPath.moveTo(0, h);
		// One full sine period spans the width, sampled every 4px. The path closes along the
		// bottom edge so the area under the curve is filled.
		for (int x = 0; x <= w; x += 4) {
			mPath.lineTo(x, top + r / 10 * (float) Math.sin(x * 2 * Math.PI / w + phase));
		}
		mPath.lineTo(w, h);
		mPath.close();
		mPaint.setColor(Color.parseColor("#3388ff"));
		canvas.drawPath(mPath, mPaint);
		canvas.restore();
	}
}
