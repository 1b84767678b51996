/*
 * Binds each CardContact to a card_contact_item row showing its name and number. A recycled row
 * carries its HolderView in the view tag, so findViewById runs only when a row is first inflated
 * and reused rows only get new text.
 */
package com.brabezo.eschool.logic.terminal.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.bean.terminal.card.CardContact;
import com.brabezo.eschool.logic.base.BaseListAdapter;

import java.util.ArrayList;

public class CardContactListAdapter extends BaseListAdapter<CardContact> {
	/**
	 * Reassigned on every bindView call, so it only points at the holder of the row currently
	 * being bound.
	 */
	private HolderView holder;

	public CardContactListAdapter(Context c, ArrayList<CardContact> listItem) {
		super(c, listItem);
	}

	@SuppressLint("InflateParams")
	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			holder = (HolderView) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.card_contact_item, null);
			holder = new HolderView();
			holder.numTV = (TextView) convertView
					.findViewById(R.id.card_contact_num);
			holder.nameTV = (TextView) convertView
					.findViewById(R.id.card_contact_name);
			convertView.setTag(holder);
		}

		CardContact info = getItem(position);
		if (info != null) {
			holder.nameTV.setText(info.getName());
			holder.numTV.setText(info.getNumber());
		}
		return convertView;
	}

	private class HolderView {
		TextView nameTV;
		TextView numTV;
	}
}
