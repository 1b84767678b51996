/*
 * Binds each PositionReport to a row holding a checkbox and two text views, reusing row views
 * through a holder kept as the view tag. Each bind attaches a fresh listener that carries the
 * row's position and forwards checkbox changes to the listener the activity set on
 * BaseListAdapter.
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
import com.brabezo.eschool.bean.position.PositionReport;
import com.brabezo.eschool.logic.base.BaseListAdapter;
import com.brabezo.eschool.util.StringUtils;

import java.util.ArrayList;

public class CardPosReportListAdapter extends BaseListAdapter<PositionReport>{

	public CardPosReportListAdapter(Context c,
			ArrayList<PositionReport> listItem) {
		super(c, listItem);
	}
	
	private class HolderView{
		CheckBox mCheckBox;
		TextView timeTV;
		TextView weekTV;
		
	}
	
	/**
	 * Reassigned on every bind, so it is only meaningful within a single bindView call.
	 */
	private HolderView holder;
	@SuppressLint("InflateParams")
	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if(convertView != null){
			holder = (HolderView) convertView.getTag();
			// Detaches the old listener before the box is set below, so restoring a recycled row's
			// state sends no change to the activity.
			holder.mCheckBox.setOnCheckedChangeListener(null);
		}else{
			convertView = mInflater.inflate(R.layout.card_pos_report_list_item, null);
			holder = new HolderView();
			holder.timeTV = (TextView)convertView.findViewById(R.id.pos_report_time);
			holder.weekTV = (TextView)convertView.findViewById(R.id.pos_report_week);
			holder.mCheckBox = (CheckBox)convertView.findViewById(R.id.pos_report_cb);
			convertView.setTag(holder);
		}
		PositionReport info = getItem(position);
		if(info != null){
			// Shows the week text from StringUtils.string2week followed by the interval in
			// minutes.
			holder.weekTV.setText(StringUtils.string2week(info.getWeek())+"   间隔:"+info.getItime()+"分钟");
			String time = new StringBuilder().append(info.getStime()).append("~").append(info.getEtime()).toString();
			holder.timeTV.setText(time);
			
			// Only touches the box when it differs from the stored status, where 1 means on.
			if(holder.mCheckBox.isChecked() != info.getStatus().equals("1"))
				holder.mCheckBox.setChecked(info.getStatus().equals("1"));
			// Attached after the state is set, capturing this row's position.
			holder.mCheckBox.setOnCheckedChangeListener(new CheckedChangedListener(position));
		}
		return convertView;
	}
	
	private class CheckedChangedListener implements CompoundButton.OnCheckedChangeListener{
		 private int position;
		 
		 public CheckedChangedListener(int pos){
			 position = pos;
		 }
		 

		 @Override
		 public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			 if(mMyOnCheckedChangeListener!=null){
				 mMyOnCheckedChangeListener.onCheckedChanged(buttonView, isChecked, position);
			 }
		 }

     }
}
