/*
 * Fills list rows with a class's name and its student count, reusing recycled row views by keeping
 * their looked-up text views in a holder stored as the view's tag.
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

public class ClassesListAdapter extends BaseListAdapter<ClassesName> {
	
	/**
	 * Holder of the row being bound; bindView reassigns it on every call, so it only means
	 * something within one call.
	 */
	private HolderView holder;

	public ClassesListAdapter(Context context, ArrayList<ClassesName> list) {
		super(context, list);
	}

	@SuppressLint("InflateParams") @Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		 // A recycled row already carries its holder in the tag, so the two findViewById lookups
		 // run only when a row is first inflated.
		 if (convertView != null) {
	            holder = (HolderView) convertView.getTag();
	        } else {
	        	 convertView = mInflater.inflate(R.layout.classes_item, null);
	             holder = new HolderView();
	             holder.classesName = (TextView) convertView.findViewById(R.id.classes_name);
	             holder.classesNumber = (TextView) convertView.findViewById(R.id.classes_number);
	             convertView.setTag(holder);
	        }
		 ClassesName info = getItem(position);
		 if(info != null){
			 // The count is wrapped in fixed text, so a stu_count of 30 is shown as 共30人.
			 holder.classesNumber.setText("共"+ info.getStu_count()+"人");
			 holder.classesName.setText(info.getName());
			  
		 }
        return convertView;
	}
	
	private class HolderView {
        TextView classesName;
        TextView classesNumber;
       
       
    }

	
 
}
