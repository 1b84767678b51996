/*
 * Binds each CardDisturb to a row that shows the week text, a time range and a checkbox reflecting
 * the status. Rows are recycled through a HolderView stored as the view tag. Each checkbox change
 * is forwarded, together with its row position, to the listener registered through
 * setMyOnCheckedChangeListener.
 */
package com.brabezo.eschool.logic.terminal.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.bean.terminal.card.CardDisturb;
import com.brabezo.eschool.logic.base.BaseListAdapter;
import com.brabezo.eschool.util.StringUtils;

import java.util.ArrayList;

/**
 *	终端卡通免打扰列表适配器
 */
public class CardDisturbListAdapter extends BaseListAdapter<CardDisturb> {
	/**
	 * Reassigned on every bindView call, so it only refers to the row currently being bound.
	 */
	private HolderView holder;
	
	public CardDisturbListAdapter(Context c, ArrayList<CardDisturb> listItem) {
		super(c, listItem);
	}
	
	@Override
	@SuppressLint("InflateParams")
	public View bindView(int position, View convertView, ViewGroup parent) {
		
		if (convertView != null) {
			holder = (HolderView)convertView.getTag();
			// The old listener is detached first, so setting the checked state for a new item is
			// not reported as a user toggle for the previous row.
			holder.mCheckBox.setOnCheckedChangeListener(null);
		} else {
			convertView = mInflater.inflate(R.layout.card_disturb_list_item, null);
			holder = new HolderView();
			
			holder.timeTV = (TextView) convertView.findViewById(R.id.card_disturb_time);
			holder.weekTV = (TextView) convertView.findViewById(R.id.card_disturb_week);
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.card_disturb_cb);
			convertView.setTag(holder);
		}
		
		CardDisturb info = getItem(position);
		if (info != null) {
			holder.weekTV.setText(StringUtils.string2week(info.getWeek()));
			// For example, bh "8", bm "00", eh "12" and em "30" give "8:00~12:30".
			String time = new StringBuilder().append(info.getBh()).append(":").append(info.getBm()).append("~").append(info.getEh()).append(":").append(info.getEm()).toString();
			holder.timeTV.setText(time);
			
			// setChecked is called only when the state differs from getStatus, where "1" means
			// checked.
			if (holder.mCheckBox.isChecked() != info.getStatus().equals("1")) {
				holder.mCheckBox.setChecked(info.getStatus().equals("1"));
			}
			
			// The listener is attached after the state is set, so only later changes by the user
			// reach the activity, each tagged with this row's position.
			holder.mCheckBox.setOnCheckedChangeListener(new CheckedChangedListener(position));
		}
		return convertView;
	}
	
	private class CheckedChangedListener implements CompoundButton.OnCheckedChangeListener {
		private int position;
		public CheckedChangedListener(int pos) {
			position = pos;
		}
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Changes are dropped until a listener has been registered.
			if (mMyOnCheckedChangeListener != null) {
				mMyOnCheckedChangeListener.onCheckedChanged(buttonView,
						isChecked, position);
			}
		}
	}
	
	private class HolderView { // 内部类 ListView优化使用
		TextView timeTV;
		TextView weekTV;
		CheckBox mCheckBox;
	}
}
