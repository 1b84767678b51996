/*
 * Renders each attendance record as a row with its date, weekday, time, status text and a coloured
 * dot. Rows are recycled through a HolderView stored in the view tag. A date header is shown on
 * the first row and wherever a record's date differs from the previous record's, so grouping
 * depends on the list's order. It draws on the list and inflater from BaseListAdapter.
 */
package com.brabezo.eschool.logic.attend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.bean.attend.AttendPosData;
import com.brabezo.eschool.logic.base.BaseListAdapter;
import com.brabezo.eschool.util.DateUtils;
import com.brabezo.eschool.util.StringUtils;

import java.util.ArrayList;

/**
 * 考勤列表小部件
 * 
 * 
 */
public class AttendListAdapter extends BaseListAdapter<AttendPosData> {
	
	/**
	 * Reassigned on every bindView call to the holder of the row being bound.
	 */
	private HolderView holder;

	public AttendListAdapter(Context context, ArrayList<AttendPosData> listItem) {
		super(context, listItem);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		
		// A recycled row already carries the HolderView set as its tag below, so the view lookups
		// are skipped.
		if(convertView!=null){
			holder=(HolderView)convertView.getTag();
		}else{
			convertView = mInflater.inflate(R.layout.item_attend_list, null);
			holder=new HolderView();
			
			holder.headLl = (LinearLayout) convertView.findViewById(R.id.ll_header);
			holder.timeDateTv = (TextView) convertView.findViewById(R.id.tv_time_date);
			holder.timeWeekTv = (TextView) convertView.findViewById(R.id.tv_time_week);
			holder.timeHmTv = (TextView) convertView.findViewById(R.id.tv_time_hm);
			holder.statusIv = (ImageView) convertView.findViewById(R.id.iv_status);
			holder.statusTv = (TextView) convertView.findViewById(R.id.tv_status);
			
			convertView.setTag(holder);
		}
		
		AttendPosData info = list.get(position);
		
		if (info != null) {
			// created_time is split at spaces: for a value with one space, index 0 is the date
			// part and index 1 the time part.
			String[] dateTime = StringUtils.splitBy(info.getCreated_time(), " ");
			
			holder.timeDateTv.setText(dateTime[0]);
			holder.timeWeekTv.setText(DateUtils.getWeekOfDateCN(info.getCreated_time()));
			holder.timeHmTv.setText(dateTime[1]);
			// Gives the type name alone, or the type name, a dash and the status message. For
			// example, type "A" with message "B" shows "A-B", and an empty message shows just "A".
			holder.statusTv.setText(info.getType_name()+(StringUtils.isEmpty(info.getStatusmsg())? "" : "-"+info.getStatusmsg()));
			
			// The first row always starts a date group.
			if (position == 0) {
				holder.headLl.setVisibility(View.VISIBLE);
			} else {
				// The previous record's full created_time is tested for containing this record's
				// date part; if it does, both share a group and the header is hidden.
				if (!list.get(position-1).getCreated_time().contains(dateTime[0])) {
					holder.headLl.setVisibility(View.VISIBLE);
				} else {
					holder.headLl.setVisibility(View.GONE);
				}
			}
			
			// 是否异常
			if (!StringUtils.isEmpty(info.getStatuscode()) && (info.getStatuscode().equals("attend_leave_early") || info.getStatuscode().equals("attend_later"))) {
				// Only the status codes attend_leave_early and attend_later get a red dot; every
				// other code, including an empty one, gets green.
				holder.statusIv.setImageResource(R.drawable.dot_red);
			} else {
				holder.statusIv.setImageResource(R.drawable.dot_green);
			}
		}
		
		return convertView;
	}
	
	private class HolderView {
		LinearLayout headLl;
		TextView timeDateTv;
		TextView timeWeekTv;
		TextView timeHmTv;
		ImageView statusIv;
		TextView statusTv;
	}
}
