/*
 * Maps a wheel index to the number min + index, so index 0 is min and there are max - min + 1
 * items.
 */
package com.brabezo.eschool.logic.common.widget.datepicker;

/**
 * Wheel adapter for the numbers min..max, shown with two digits at least.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int min;
	private int max;

	public NumericWheelAdapter(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public int getItemsCount() {
		return max - min + 1;
	}

	@Override
	public String getItem(int index) {
		// Pads to two digits: 5 becomes "05", while 1970 is unchanged.
		return String.format("%02d", min + index);
	}

	@Override
	public int getMaximumLength() {
		return Math.max(getItem(0).length(), getItem(max - min).length());
	}
}
