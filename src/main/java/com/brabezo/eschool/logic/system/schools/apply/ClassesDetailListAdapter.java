/*
 * Binds Student items to rows showing the name, the tid and either a phone number or a status
 * note. When the number is empty, the adnote is shown instead, coloured by
 * Utils.studentStatuesColor. Otherwise the number is shown in the normal text colour. Views are
 * reused through the holder kept in the row's tag.
 */
package com.brabezo.eschool.logic.system.schools.apply;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.bean.student.Student;
import com.brabezo.eschool.logic.base.BaseListAdapter;
import com.brabezo.eschool.util.StringUtils;
import com.brabezo.eschool.util.Utils;

import java.util.ArrayList;

/**
 * @功能 : 应用中心班级对应的内容 适配器
 * 
 */
public class ClassesDetailListAdapter extends BaseListAdapter<Student> {
	private HolderView holder;

	public ClassesDetailListAdapter(Context c, ArrayList<Student> arrayList) {
		super(c, arrayList);
	}

	@SuppressLint("InflateParams")
	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			holder = (HolderView) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.classes_detail_item, null);
			holder = new HolderView();
			holder.studentName = (TextView) convertView
					.findViewById(R.id.student_name);
			holder.studentId = (TextView) convertView
					.findViewById(R.id.student_id);
			holder.studentPhone = (TextView) convertView
					.findViewById(R.id.student_phone);
			convertView.setTag(holder);
		}

		Student info = getItem(position);
		if (info != null) {
			holder.studentName.setText(info.getName());
			holder.studentId.setText(info.getTid());
			// Both branches set the text colour explicitly, because a recycled row may still carry
			// the colour from a previous student.
			if(StringUtils.isEmpty(info.getNumber())){
				holder.studentPhone.setText(info.getAdnote());
				// studentStatuesColor turns the adnote text into a colour resource id, which
				// getColor resolves against the application's resources.
				holder.studentPhone.setTextColor(AppContext.getInstance().getResources().getColor(Utils.studentStatuesColor(info.getAdnote())));
			}else{
				holder.studentPhone.setText(info.getNumber());
				holder.studentPhone.setTextColor(AppContext.getInstance().getResources().getColor(R.color.text_color));}
		}
		return convertView;
	}

	private class HolderView {
		TextView studentName;
		TextView studentId;
		TextView studentPhone;
	}

}
