/*
 * Lists terminal cards with name, number, type label and face image, reusing rows when given one.
 * One row, chosen by setItemColor, gets a highlight border and type color; the others get
 * translucent gray. setItemColor stores the position and asks the list to redraw.
 */
package com.brabezo.eschool.logic.system;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.bean.terminal.TerminalPart;
import com.brabezo.eschool.logic.common.widget.CircleImageView;
import com.brabezo.eschool.util.Utils;

import java.util.List;

public class HomeTabActivityListAdapter extends BaseAdapter {

	private List<TerminalPart> mData;

	private Context context;

	/**
	 * Defaults to 0, so the first row is highlighted until setItemColor is called.
	 */
	private int itemID;

	public HomeTabActivityListAdapter(Context context, List<TerminalPart> mData) {

		super();

		this.mData = mData;

		this.context = context;

	}

	@Override
	public int getCount() {

		return mData.size();

	}

	@Override
	public long getItemId(int position) {

		return 0;

	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View view, ViewGroup parent) {

		if (view == null) {

			view = View.inflate(context, R.layout.item_home_tab_listview, null);

		}

		TextView name = (TextView) Utils.get(view, R.id.home_tab_item_name);

		TextView num = (TextView) Utils.get(view, R.id.home_tab_item_num);

		TextView tvType = (TextView) Utils.get(view, R.id.type_text);

		ImageView imageok = (ImageView) Utils
				.get(view, R.id.home_tab_item_ok);

		// The check icon is hidden on every row.
		imageok.setVisibility(View.GONE);
		
		CircleImageView faceIv=(CircleImageView) view.findViewById(R.id.home_tab_item_icon);

		TerminalPart card = mData.get(position);

		name.setText(card.getName());

		num.setText(card.getNumber());
		
		String type = card.getType();
		tvType.setText(Utils
					.terminalTypeName(type));

		
		// Resetting to the default face first means a reused row does not start with the previous
		// card's face.
		faceIv.setImageResource(R.drawable.ic_face0);
		Utils.loadHeadImage(card.getFace_img(), faceIv);
		// Both branches set both colors, so a reused row never keeps a stale highlight; #44000000
		// is black with alpha 0x44.
		if (position == itemID) 
		{
			faceIv.setBorderColor(context.getResources().getColor(R.color.round_color10));
			tvType.setTextColor(context.getResources().getColor(R.color.round_color10));
		}
		else
		{
			tvType.setTextColor(Color.parseColor("#44000000"));
			faceIv.setBorderColor(Color.parseColor("#44000000"));
		}
		return view;

	}

	@Override
	public Object getItem(int position) {

		// Always null; read items from the list passed to the constructor instead.
		return null;

	}

	public void setItemColor(int position) {

		this.itemID = position;

		notifyDataSetChanged();

	}

}
