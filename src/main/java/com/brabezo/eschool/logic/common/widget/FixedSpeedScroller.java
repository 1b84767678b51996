/*
 * Scroller whose scrolls always take mDuration milliseconds (250 by default); setmDuration changes
 * the next scroll started.
 */
package com.brabezo.eschool.logic.common.widget;

import android.content.Context;
import android.widget.Scroller;

/**
 * 固定时长的 Scroller(替换 ViewPager 的翻页速度).
 */
public class FixedSpeedScroller extends Scroller {
	private int mDuration = 250;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	public void setmDuration(int duration) {
		mDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The caller's duration is ignored here too.
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
