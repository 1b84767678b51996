/*
 * Binds PositionFence items into list rows. Each row shows a shortened name, the weekday text, the
 * time span and a type colour, plus an enable checkbox and a delete button. Checkbox toggles are
 * forwarded with the row position to mMyOnCheckedChangeListener, and delete taps call doDelFence
 * on the hosting HomeMapActivity.
 */
package com.brabezo.eschool.logic.terminal.fence;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.bean.position.PositionFence;
import com.brabezo.eschool.logic.base.BaseListAdapter;
import com.brabezo.eschool.logic.common.widget.sticky.MyRoundColorView;
import com.brabezo.eschool.logic.system.HomeMapActivity;
import com.brabezo.eschool.util.StringUtils;

import java.util.ArrayList;

public class CardPosFenceListAdapter extends BaseListAdapter<PositionFence>
{
	/**
	 * Holds the holder of the row most recently bound; the delete listener reads its button id.
	 */
	private HolderView holder;

	public CardPosFenceListAdapter(Context c, ArrayList<PositionFence> listItem)
	{
		super(c, listItem);
	}

	@Override
	@SuppressLint("InflateParams")
	public View bindView(int position, View convertView, ViewGroup parent)
	{
		if(convertView != null)
		{
			holder = (HolderView) convertView.getTag();
			// The old listener is detached first so that the checked-state change below does not
			// fire for the row this recycled view showed before.
			holder.mCheckBox.setOnCheckedChangeListener(null);

		}
		else
		{	
			convertView = mInflater.inflate(R.layout.card_pos_fence_list_item, null);

			holder = new HolderView();
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_item_name);
			holder.typeTv = (TextView) convertView.findViewById(R.id.tv_item_type);
			holder.timeTv = (TextView) convertView.findViewById(R.id.tv_item_time);
			holder.delBtn = (ImageButton) convertView.findViewById(R.id.btn_item_delete);
			holder.mCheckBox=(CheckBox)convertView.findViewById(R.id.pos_report_cb);
			holder.setColorView=(MyRoundColorView)convertView.findViewById(R.id.set_MyRoundColorView);

			convertView.setTag(holder);
		}

		PositionFence info = getItem(position);

		if(info != null)
		{
			holder.nameTv.setText(StringUtils.truncate(info.getName(), 6));
			holder.typeTv.setText(StringUtils.string2week(info.getWeek()));
			// Type 0 is drawn blue and any other type orange.
			if(info.getType()==0) 
			{
				holder.setColorView.setColor(Color.parseColor("#1274B8"));
			}
			else
			{
				holder.setColorView.setColor(Color.parseColor("#FF9C00"));
			}

			// Status "1" means checked, and setChecked is called only when the shown state differs
			// from it.
			if(holder.mCheckBox.isChecked()!=(info.getStatus().equals("1")))
			{
				holder.mCheckBox.setChecked(info.getStatus().equals("1"));
			}
			// Fresh listeners are attached on each bind with this position, so callbacks report
			// the row currently shown.
			holder.mCheckBox.setOnCheckedChangeListener(new CheckedChangedListener(position));

			String time =info.getStime()+"~"+info.getEtime();
			holder.timeTv.setText(time);

			holder.delBtn.setOnClickListener(new lvButtonListener(position));
		}

		return convertView;
	}

	private class CheckedChangedListener implements CompoundButton.OnCheckedChangeListener {

		private int position; 

		public CheckedChangedListener(int pos){
			position = pos;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Without a registered listener, toggles only change the box and are not reported.
			if(CardPosFenceListAdapter.this.mMyOnCheckedChangeListener != null)
			{
				CardPosFenceListAdapter.this.mMyOnCheckedChangeListener.onCheckedChanged(buttonView, isChecked , position);
			}
		}
	}

	/**
	 * 视图
	 */
	private class HolderView
	{
		TextView nameTv;
		TextView timeTv;
		TextView typeTv;

		CheckBox mCheckBox;

		MyRoundColorView setColorView;

		ImageButton delBtn;
	}

	private class lvButtonListener implements View.OnClickListener
	{
		private int position;

		lvButtonListener(int pos)
		{
			position = pos;
		}

		@Override
		public void onClick(View v)
		{
			int vid = v.getId();

			// Every row inflates the same layout, so its delete button shares this id with
			// holder.delBtn. The cast requires the adapter's context to be a HomeMapActivity.
			if(vid == holder.delBtn.getId())
			{
				((HomeMapActivity)mContext).doDelFence(position);
			}
		}
	}
}
