/*
 * Binds ClassesName rows that have a checkbox. The checked state is kept by position in a
 * SparseBooleanArray, so it survives row recycling. Each bind installs a new
 * CheckedChangedListener for that row's position. The listener records the state and, when a
 * listener is set, forwards it to mMyOnCheckedChangeListener together with the position.
 */
package com.brabezo.eschool.logic.system.schools.apply;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.bean.ClassesName;
import com.brabezo.eschool.logic.base.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @功能 : 应用中心班级对应的 适配器
 * 
 */
public class ClassesChooseListAdapter extends BaseListAdapter<ClassesName> {
	private HolderView holder;
	/**
	 * Positions never written read as false, so every row starts unchecked.
	 */
	private SparseBooleanArray checked = new SparseBooleanArray(); // 勾选了的行

	public ClassesChooseListAdapter(Context c, ArrayList<ClassesName> arrayList) {
		super(c, arrayList);
	}
	public ClassesChooseListAdapter(Context c, List<ClassesName> arrayList) {
		super(c, arrayList);
	}
	@SuppressLint("InflateParams")
	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			holder = (HolderView) convertView.getTag();
			// Detaches the previous listener before setChecked below. Otherwise, restoring the new
			// position's state would fire the old position's listener and write a wrong entry into
			// checked.
			holder.mCheckBox.setOnCheckedChangeListener(null);
		} else {
			convertView = mInflater.inflate(R.layout.classes_choose_item, null);
			holder = new HolderView();
			holder.classesName = (TextView) convertView
					.findViewById(R.id.classes_name);
			holder.mCheckBox=(CheckBox) convertView.findViewById(R.id.classes_check_cb);
					
			convertView.setTag(holder);
		}

		ClassesName info = getItem(position);
		if (info != null) {
			holder.classesName.setText(info.getName());
			holder.mCheckBox.setChecked(checked.get(position));
			// Attached after setChecked, so restoring the state is not reported as a user change.
			holder.mCheckBox.setOnCheckedChangeListener(new CheckedChangedListener(position));
		}
		return convertView;
	}

	private class HolderView {
		TextView classesName;
		CheckBox  mCheckBox;
	}
	private class CheckedChangedListener implements CompoundButton.OnCheckedChangeListener{
		private int position;
		public CheckedChangedListener(int pos){
			position=pos;
		}
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Keyed by list position, so stored states stay correct only while the order of the
			// items is unchanged.
			checked.put(position, isChecked);
			if(mMyOnCheckedChangeListener!=null){
				mMyOnCheckedChangeListener.onCheckedChanged(buttonView, isChecked, position);
			}
		}
	}
}
