/*
 * Moves its children with the finger to reveal a refresh header or a load-more footer, and hands
 * the gesture to the listener when released past a threshold. dispatchTouchEvent picks the
 * direction by asking the first Pullable child. move translates the children and records offset,
 * and busy bypasses all gesture handling from the listener call until refreshFinish or
 * loadmoreFinish.
 */
package com.brabezo.eschool.logic.common.widget.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabezo.eanxin.R;

/**
 * 下拉刷新/上拉加载布局. 内容子 View 实现 Pullable; 拉过 60dp 松手时调用 OnRefreshListener,
 * 之后由 refreshFinish / loadmoreFinish 收回. 状态文字显示在 state_tv / loadstate_tv(布局里有的话).
 */
public class PullToRefreshLayout extends RelativeLayout {
	private OnRefreshListener mListener;
	/** 子 View 的位移: 大于 0 为下拉, 小于 0 为上拉 */
	private float offset;
	private float lastY;
	private boolean busy;

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * A result of 0 shows the success text; any other value shows the fail text.
	 */
	public void refreshFinish(int result) {
		finish(R.id.state_tv, result == 0 ? R.string.refresh_succeed : R.string.refresh_fail);
	}

	public void loadmoreFinish(int result) {
		finish(R.id.loadstate_tv, result == 0 ? R.string.load_succeed : R.string.load_fail);
	}

	private void finish(int textId, int stringId) {
		setState(textId, stringId);
		busy = false;
		move(0);
	}

	private void setState(int textId, int stringId) {
		TextView tv = (TextView) findViewById(textId);
		if (tv != null) {
			tv.setText(stringId);
		}
	}

	/**
	 * Translates every child, not only the Pullable one, so header and footer views travel with
	 * the content.
	 */
	private void move(float y) {
		offset = y;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setTranslationY(y);
		}
	}

	private Pullable pullable() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof Pullable) {
				return (Pullable) getChildAt(i);
			}
		}
		return null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Pullable p = pullable();
		if (p == null || busy) {
			return super.dispatchTouchEvent(ev);
		}
		// At density 2 the threshold is 120px. Only half the finger movement is applied, so
		// reaching it takes a 240px drag.
		float dist = 60 * getResources().getDisplayMetrics().density;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = (ev.getY() - lastY) / 2;
			lastY = ev.getY();
			// A pull starts only from rest, and only when the child reports it can pull that way.
			// Once started, the clamp at 0 stops it crossing into the opposite pull in the same
			// gesture.
			if (offset > 0 || offset == 0 && dy > 0 && p.canPullDown()) {
				move(Math.max(0, offset + dy));
				setState(R.id.state_tv, offset > dist ? R.string.release_to_refresh : R.string.pull_to_refresh);
			} else if (offset < 0 || offset == 0 && dy < 0 && p.canPullUp()) {
				move(Math.min(0, offset + dy));
				setState(R.id.loadstate_tv, -offset > dist ? R.string.release_to_load : R.string.pullup_to_load);
			}
			if (offset != 0) {
				// 拉动时不让内容再滚动
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing beyond the threshold parks the view at exactly the threshold and sets
			// busy. Without a listener, or short of the threshold, the view springs back to 0.
			if (offset > dist && mListener != null) {
				busy = true;
				move(dist);
				setState(R.id.state_tv, R.string.refreshing);
				mListener.onRefresh(this);
			} else if (-offset > dist && mListener != null) {
				busy = true;
				move(-dist);
				setState(R.id.loadstate_tv, R.string.loading);
				mListener.onLoadMore(this);
			} else {
				move(0);
			}
			break;
		}
		// The event still reaches the children, possibly rewritten to CANCEL. Returning true keeps
		// the rest of the gesture coming here.
		super.dispatchTouchEvent(ev);
		return true;
	}
}
