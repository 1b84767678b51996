/*
 * Keeps an integer currentItem into a WheelAdapter and redraws around it. Vertical drags build up
 * in offset and are turned into whole-item steps, and each change notifies the listeners with the
 * old and new index. An adapter must be set before setCurrentItem, which reads its item count.
 */
package com.brabezo.eschool.logic.common.widget.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel: draws the current item and two neighbours on each side; dragging changes the
 * current item.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private WheelAdapter adapter;
	private int currentItem;
	/** drag distance not yet turned into item changes */
	private float offset;
	private float lastY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// Clamps to 0..count-1 and notifies listeners only when the index actually changes. With
		// an empty adapter the index stays 0.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	/**
	 * Row height is twice the text size; it is used both for measuring and for drag steps.
	 */
	private float itemHeight() {
		return paint.getTextSize() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int len = adapter == null ? 2 : adapter.getMaximumLength();
		// Width fits the longest label plus one digit on each side. Height fits five rows, that is
		// 5 × 2 × the 18sp text size.
		int w = (int) (paint.measureText("0") * (len + 2));
		setMeasuredDimension(resolveSize(w, widthMeasureSpec),
				resolveSize((int) (itemHeight() * VISIBLE_ITEMS), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		float h = itemHeight();
		float cy = getHeight() / 2f;
		paint.setColor(Color.GRAY);
		canvas.drawLine(0, cy - h / 2, getWidth(), cy - h / 2, paint);
		canvas.drawLine(0, cy + h / 2, getWidth(), cy + h / 2, paint);
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Subtracting half of ascent plus descent centres the text on the row's midline.
			// offset moves every row with the finger.
			float y = cy + i * h + offset - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Keeps the parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// 向下拖显示前一项, 向上拖显示后一项
			int steps = (int) (offset / itemHeight());
			if (steps != 0) {
				offset -= steps * itemHeight();
				setCurrentItem(currentItem - steps);
			}
			// At either end the leftover offset is dropped, so the wheel cannot be dragged past
			// the first or last item.
			if (currentItem == 0 && offset > 0 || currentItem == adapter.getItemsCount() - 1 && offset < 0) {
				offset = 0;
			}
			invalidate();
			break;
		default:
			// Lifting or cancelling drops any partial offset, leaving the item where the last
			// whole step put it.
			offset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
