/*
 * Fills a grid of settings items, each cell showing a title, an icon and a round color badge. Each
 * call to getView inflates a new cell and takes the badge color from an eight-entry palette by
 * position. It sizes the cell and icon from the screen width, density and parent width. The
 * selection value is only stored and returned, never read by getView.
 */
package com.brabezo.eschool.logic.system;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppData;
import com.brabezo.eschool.bean.viewbean.CustomGVItem;
import com.brabezo.eschool.logic.common.widget.sticky.MyRoundColorView;
import com.brabezo.eschool.util.StringUtils;

import java.util.List;

@SuppressLint("ViewHolder")
public class HomeSetGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<CustomGVItem> mDataList;
	/**
	 * -1 means no selection.
	 */
	private int selection = -1;
	/**
	 * getView indexes this by position, so the grid can show at most eight items.
	 */
	private int[] color = { R.color.round_color1, R.color.round_color2,
			R.color.round_color3, R.color.round_color4, R.color.round_color5,
			R.color.round_color6, R.color.round_color7, R.color.round_color81 ,};

	/**
	 * Leaves the list and inflater unset; only the two-argument constructor gives a working
	 * adapter.
	 */
	public HomeSetGridViewAdapter()
	{

	}

	public HomeSetGridViewAdapter(Context context, List<CustomGVItem> gvItemList)
	{
		mContext = context;
		mDataList = gvItemList;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return mDataList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	public void setSelection(int position)
	{
		selection = position;
	}

	public int getSelection()
	{
		return selection;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is not reused; every call inflates a fresh cell.
		View view = mInflater.inflate(R.layout.item_home_set, null);
		ImageView imgIv = (ImageView) view.findViewById(R.id.set_gridimage);
		TextView titleTv = (TextView) view.findViewById(R.id.set_gridtext);
		MyRoundColorView mrv=(MyRoundColorView) view.findViewById(R.id.set_MyRoundColorView);
		CustomGVItem dataInfo = mDataList.get(position);
		// A null item, an empty title or an icon id of 0 or less keeps the layout's defaults.
		if (dataInfo != null)
		{
			if (!StringUtils.isEmpty(dataInfo.getTitle()))
			{
				titleTv.setText(dataInfo.getTitle());
			}
			if (dataInfo.getIconId() > 0)
			{
				imgIv.setImageResource(dataInfo.getIconId());
			}
		}
		
		mrv.setColor(mContext.getResources().getColor(color[position]));
		// Example: a WIDTH of 1080 gives a cell height of 196.
		int height=(int) (AppData.WIDTH/5.5);
		AbsListView.LayoutParams param=new AbsListView.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,height);
		view.setLayoutParams(param);
		height-=(int)(24 * AppData.DENSITY);
		int width=(parent.getWidth()-(int)(68*AppData.DENSITY))/3;
		if(height<width)width=height;
		// Continuing with density 3 and parent width 1080: height 196 - 72 = 124, width (1080 -
		// 204) / 3 = 292, the smaller is 124, so the icon side is 124 * 3 / 5 = 74.
		int iconSide=width*3/5;
		LinearLayout.LayoutParams iconParams=new LinearLayout.LayoutParams(iconSide,iconSide);
		imgIv.setLayoutParams(iconParams);
		return view;
	}
}
