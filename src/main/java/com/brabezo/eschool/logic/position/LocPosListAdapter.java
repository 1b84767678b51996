/*
 * Shows each TerminalInfo as a timeline row with its date, Chinese weekday, time of day, address
 * and an optional stay duration. A date header appears on the first row and on every row whose
 * date differs from the previous row's. The status dot is red on the first row, green on the last
 * and yellow in between. Rows reuse their views through a HolderView stored as each view's tag.
 */
package com.brabezo.eschool.logic.position;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.bean.terminal.TerminalInfo;
import com.brabezo.eschool.logic.base.BaseListAdapter;
import com.brabezo.eschool.util.DateUtils;
import com.brabezo.eschool.util.StringUtils;

import java.util.ArrayList;

/**
 *
 * @Description  轨迹列表适配器
 * @file: LocPosListAdapter.java
 * @category com.brabezo.eschool.logic.position
 *
 */
public class LocPosListAdapter extends BaseListAdapter<TerminalInfo> {

	/**
	 * A single field shared by all rows; each bindView call overwrites it with the holder of the
	 * row being bound.
	 */
	private HolderView holder;
	
	public LocPosListAdapter(Context c, ArrayList<TerminalInfo> listItem) {
		super(c, listItem);
	}

	@SuppressLint("InflateParams")
	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			// A recycled view already carries the holder that was attached when it was inflated
			// below.
			holder = (HolderView) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.item_map_pos_list, null);
			holder = new HolderView();
			holder.headLl = (LinearLayout) convertView.findViewById(R.id.ll_header);
			holder.timeDateTv = (TextView) convertView.findViewById(R.id.tv_time_date);
			holder.timeWeekTv = (TextView) convertView.findViewById(R.id.tv_time_week);
			holder.timeHmTv = (TextView) convertView.findViewById(R.id.tv_time_hm);
			holder.statusIv = (ImageView) convertView.findViewById(R.id.iv_status);
			holder.addrTv = (TextView) convertView.findViewById(R.id.tv_address);
			holder.statusTv= (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(holder);
		}
		
		/** 为控件赋值 **/
		TerminalInfo info = this.getItem(position);
		if (info != null) {
			// created_time is split on a space; the first piece fills the date label and the
			// second piece fills the time label.
			String[] dateTime = StringUtils.splitBy(info.getCreated_time(), " ");
			holder.timeDateTv.setText(dateTime[0]);
			holder.timeWeekTv.setText(DateUtils.getWeekOfDateCN(info.getCreated_time()));
			holder.timeHmTv.setText(dateTime[1]);
			holder.addrTv.setText(info.getAddress());
			// The stay label is hidden when stop_time is empty, so a recycled row does not keep
			// another row's stay text.
			if (!StringUtils.isEmpty(info.getStop_time())){
				holder.statusTv.setText("逗留："+info.getStop_time());
				holder.statusTv.setVisibility(View.VISIBLE);
			}else{
				holder.statusTv.setVisibility(View.GONE);
			}
			
			// The first row always gets the header and the red dot, so a list with one item shows
			// red, not green, because the last-row check is only in the else branch.
			if(position==0){
				holder.headLl.setVisibility(View.VISIBLE);
				holder.statusIv.setImageResource(R.drawable.dot_red);
			}else{
				String lastTime=list.get(position-1).getCreated_time();
				// Hides the header when the previous row's created_time contains this row's date,
				// which means both rows fall on the same day.
				if(lastTime.contains(dateTime[0])){
					holder.headLl.setVisibility(View.GONE);
				}else{
					holder.headLl.setVisibility(View.VISIBLE);
				}
				
				// Only the last row of a list with more than one item gets the green dot.
				if(position==this.getCount()-1){
					holder.statusIv.setImageResource(R.drawable.dot_green);
				}else{
					holder.statusIv.setImageResource(R.drawable.dot_yellow);
				}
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
		TextView addrTv;
		TextView statusTv;
	}

}
