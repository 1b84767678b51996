/*
 * Binds CardContact items into list rows that show only the contact's number. It reuses a layout
 * whose checkbox is hidden for every row that has an item.
 */
package com.brabezo.eschool.logic.terminal.fence;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.bean.terminal.card.CardContact;
import com.brabezo.eschool.logic.base.BaseListAdapter;

import java.util.ArrayList;

public class CardPosFenceContactListAdapter extends BaseListAdapter<CardContact>
{
    private HolderView holder;

    public CardPosFenceContactListAdapter(Context c, ArrayList<CardContact> listItem)
	{
		super(c, listItem);
	}

	@Override
	@SuppressLint("InflateParams")
	public View bindView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row keeps its HolderView as the view tag, so the findViewById lookups run
		// only once per inflated row.
		if(convertView != null)
		{
			holder = (HolderView) convertView.getTag();			
		}
		else
		{	
			convertView = mInflater.inflate(R.layout.card_call_allow_list_item, null);

			holder = new HolderView();
			holder.phoneNumTv = (TextView) convertView.findViewById(R.id.card_allow_num);
			holder.mCheckBox=(CheckBox)convertView.findViewById(R.id.card_allow_cb);
			convertView.setTag(holder);
		}

		CardContact  info = getItem(position);

		if(info != null)
		{
			holder.phoneNumTv.setText(info.getNumber());
			// The shared layout has a checkbox that this list does not use.
			holder.mCheckBox.setVisibility(View.GONE);
		}

		return convertView;
	}


	/**
	 * 视图
	 */
	private class HolderView
	{
		TextView phoneNumTv;

		CheckBox mCheckBox;
	}
}
