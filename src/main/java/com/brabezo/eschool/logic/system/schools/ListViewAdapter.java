/*
 * Generic list adapter that inflates one row layout per item and fills an icon, a title and a
 * description from that item, reusing convertView when the list supplies one. Although it is typed
 * by T, getView casts every item to ListViewMode, so the list must hold only ListViewMode objects.
 */
package com.brabezo.eschool.logic.system.schools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabezo.eanxin.R;

import java.util.List;

/**
 * 学校应用列表适配器
 */ 
public class ListViewAdapter<T> extends BaseAdapter {
	private List<T> dataSet;
	private int layoutID;
	private Context mcontext;
	private LayoutInflater inflater;

	public ListViewAdapter(Context context, List<T> dataSet, int layoutID) {
		mcontext = context;
		this.dataSet = dataSet;
		this.layoutID = layoutID;
		inflater = LayoutInflater.from(mcontext);
	}

	@Override
	public int getCount() {
		return dataSet.size();
	}

	@Override
	public T getItem(int position) {
		return dataSet.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already has the right layout, so only inflation is skipped; all three
		// fields are refilled each time so no stale values remain.
		if (convertView == null) {
			convertView = inflater.inflate(layoutID, null, false);
		}
		ImageView img_imageView = (ImageView) convertView.findViewById(R.id.iv_item_school_apply);
		TextView title_textView = (TextView) convertView.findViewById(R.id.school_apply_item_name);
		TextView disc_textView = (TextView) convertView.findViewById(R.id.school_apply_item_context);
		
		ListViewMode item = (ListViewMode) this.getItem(position); 
		img_imageView.setImageResource(item.getResourceId());
		title_textView.setText(item.getTitle());
		disc_textView.setText(item.getDiscription());
		
		return convertView;
	}

}
