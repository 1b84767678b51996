/*
 * Binds each ClassesName to a row with the class name, the total student count and the
 * not-arrived, normal and late attendance counts. Rows are recycled through a holder stored in the
 * view tag, so views are inflated and looked up only when convertView is null.
 */
package com.brabezo.eschool.logic.system.schools.apply;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.bean.ClassesName;
import com.brabezo.eschool.logic.base.BaseListAdapter;

import java.util.ArrayList;

/**
 * @功能 : 应用中心班级考勤对应的 适配器
 * 
 */
public class ClassesCheckListAdapter extends BaseListAdapter<ClassesName> {
	/**
	 * Reassigned on every bindView call to the holder of the row being bound; it carries no state
	 * from one row to the next.
	 */
	private HolderView holder;

	public ClassesCheckListAdapter(Context c, ArrayList<ClassesName> arrayList) {
		super(c, arrayList);
	}

	@SuppressLint("InflateParams")
	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			holder = (HolderView) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.classes_checked_item, null);
			holder = new HolderView();
			holder.classesName = (TextView) convertView
					.findViewById(R.id.classes_name);
			holder.classesNumber = (TextView) convertView
					.findViewById(R.id.classes_number);
			holder.unarrive=(TextView) convertView.findViewById(R.id.unarrive);
			holder.normal=(TextView) convertView.findViewById(R.id.normal);
			holder.late=(TextView) convertView.findViewById(R.id.late);
			convertView.setTag(holder);
		}

		ClassesName info = getItem(position);
		// A null item leaves a recycled row showing the values it was last bound with.
		if (info != null) {
			// Each count is wrapped in a short label around the number; a stu_count of 30, for
			// example, renders as "共30人".
			holder.classesNumber.setText("共" + info.getStu_count() + "人");
			holder.classesName.setText(info.getName());
			holder.unarrive.setText("未到"+info.getStu_uncome()+"人");
			holder.normal.setText("正常"+info.getSchool_attend_normal()+"人");
			holder.late.setText("迟到"+info.getSchool_attend_later()+"人");
		}
		return convertView;
	}

	private class HolderView {
		TextView classesName;
		TextView classesNumber,unarrive,normal,late;
	}

}
