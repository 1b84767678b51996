/*
 * Shows year, month, day, hour and minute wheels in a confirm dialog and returns the chosen moment
 * as text. The Builder sets the mode, title, initial text and listeners, and create() then runs
 * init, which parses the initial text and positions the wheels. The year and month wheels report
 * changes back here, so the day wheel's range follows them. On the yes button the wheel positions
 * are rebuilt into a Calendar and formatted with the same mode's pattern.
 */
package com.brabezo.eschool.logic.common;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.logic.common.widget.datepicker.NumericWheelAdapter;
import com.brabezo.eschool.logic.common.widget.datepicker.OnWheelChangedListener;
import com.brabezo.eschool.logic.common.widget.datepicker.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框. 模式 0: "yyyy-MM-dd HH:mm", 1: "yyyy-MM-dd", 2: "HH:mm";
 * 初始值按模式的格式解析(解析不了时取当前时间), 确定时把所选值按同一格式交给 DatPickerListener.
 */
public class DatePickerDlg extends ConfireDlg implements OnWheelChangedListener {
	/**
	 * Indexed by mode, so only modes 0, 1 and 2 have a pattern.
	 */
	private static final String[] FORMATS = { "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "HH:mm" };
	private static final int MIN_YEAR = 1970;
	private int mode;
	private String selectDataTime;
	private DatPickerListener datListener;
	private WheelView year, month, day, hour, mins;

	public interface DatPickerListener {
		void onSelected(DialogInterface dialog, String date);
	}

	public DatePickerDlg(Context context) {
		super(context);
	}

	/**
	 * Reads mode and selectDataTime, so it must run after both are set; the Builder calls it only
	 * from create(). A null or unparseable initial string leaves the Calendar at the current time,
	 * because the exception is swallowed.
	 */
	private void init() {
		build(R.layout.pop_confirem_date);
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format().parse(selectDataTime));
		} catch (Exception e) {
			// 没有或无法解析的初始值: 用当前时间
		}
		// Wheel positions are indices, not values: 2015 sits at index 45 (2015 - 1970), and
		// Calendar.MONTH is already 0-based, matching the month labels 1..12.
		year = wheel(R.id.year, MIN_YEAR, 2099, c.get(Calendar.YEAR) - MIN_YEAR, mode != 2);
		month = wheel(R.id.month, 1, 12, c.get(Calendar.MONTH), mode != 2);
		day = wheel(R.id.day, 1, c.getActualMaximum(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_MONTH) - 1, mode != 2);
		hour = wheel(R.id.hour, 0, 23, c.get(Calendar.HOUR_OF_DAY), mode != 1);
		mins = wheel(R.id.mins, 0, 59, c.get(Calendar.MINUTE), mode != 1);
		year.addChangingListener(this);
		month.addChangingListener(this);
	}

	private WheelView wheel(int id, int min, int max, int current, boolean shown) {
		WheelView w = (WheelView) findViewById(id);
		w.setAdapter(new NumericWheelAdapter(min, max));
		w.setCurrentItem(current);
		w.setVisibility(shown ? View.VISIBLE : View.GONE);
		return w;
	}

	private SimpleDateFormat format() {
		return new SimpleDateFormat(FORMATS[mode], Locale.getDefault());
	}

	/** 年或月变了: 按当月天数更新日 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(MIN_YEAR + year.getCurrentItem(), month.getCurrentItem(), 1);
		day.setAdapter(new NumericWheelAdapter(1, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
		// Reapplying the same index makes setCurrentItem clamp it to the new range. For example,
		// index 30 (day 31) becomes index 28 (day 29) when February 2024 is chosen.
		day.setCurrentItem(day.getCurrentItem());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_yes && datListener != null) {
			Calendar c = Calendar.getInstance();
			c.clear();
			// Day index 0 is day 1, hence the +1. clear() zeroes seconds and milliseconds, and the
			// mode's pattern drops the fields of hidden wheels.
			c.set(MIN_YEAR + year.getCurrentItem(), month.getCurrentItem(), day.getCurrentItem() + 1,
					hour.getCurrentItem(), mins.getCurrentItem());
			datListener.onSelected(this, format().format(c.getTime()));
			dismiss();
		} else {
			super.onClick(v);
		}
	}

	public static class Builder {
		private DatePickerDlg dlg;

		public Builder(Context context) {
			dlg = new DatePickerDlg(context);
		}

		public Builder setShowMode(int mode) {
			dlg.mode = mode;
			return this;
		}

		public Builder setTitle(String title) {
			dlg.title = title;
			return this;
		}

		public Builder setSelectDataTime(String dateTime) {
			dlg.selectDataTime = dateTime;
			return this;
		}

		public Builder setYesButton(String text, DatPickerListener listener) {
			dlg.yesText = text;
			dlg.datListener = listener;
			return this;
		}

		public Builder setNoButton(String text, DialogInterface.OnClickListener listener) {
			dlg.noText = text;
			dlg.noListener = listener;
			return this;
		}

		public DatePickerDlg create() {
			dlg.init();
			return dlg;
		}
	}
}
