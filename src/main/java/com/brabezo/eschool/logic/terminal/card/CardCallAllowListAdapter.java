/*
 * Binds each allowed-caller entry to a row that shows its number and a checkbox, which is checked
 * when the entry's status is "1". Checkbox changes are passed, together with the row position, to
 * the listener set through setMyOnCheckedChangeListener. Recycled rows keep their HolderView as
 * the view tag.
 */
package com.brabezo.eschool.logic.terminal.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.bean.terminal.card.CardContact;
import com.brabezo.eschool.logic.base.BaseListAdapter;

import java.util.ArrayList;

/*************
 * 允许来电 - 适配器
 * 
 */
public class CardCallAllowListAdapter extends BaseListAdapter<CardContact>
{
	public CardCallAllowListAdapter(Context c, ArrayList<CardContact> listItem)
	{
		super(c, listItem);
	}

	/*** 定义列表项视图持有者 */
	private class HolderView
	{
		TextView numTV;
		CheckBox mCheckBox;
	}
	/**
	 * A single field reassigned on every bind; it holds only the holder of the row currently being
	 * bound.
	 */
	private HolderView holder;

	@SuppressLint("InflateParams")
	@Override
    public View bindView(int position, View convertView, ViewGroup parent)
    {
	    // 复用视图并绑定持有者对象
	    if (convertView != null)
        {
            holder = (HolderView) convertView.getTag();
            // Detaches the previous row's listener before the checkbox is updated, so restoring a
            // recycled box's state doesn't report a change for another position.
            holder.mCheckBox.setOnCheckedChangeListener(null);
        }
        else
        {
            convertView = mInflater.inflate(R.layout.card_call_allow_list_item, null);
            holder = new HolderView();
            holder.numTV = (TextView) convertView.findViewById(R.id.card_allow_num);
            holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.card_allow_cb);
            convertView.setTag(holder);
        }
        // 取得当前位置的号码对象
        CardContact info = getItem(position);
        if (info != null)
        {
            String number = info.getNumber();
            holder.numTV.setText(number);
            
            // setChecked runs only when the state differs, and always before the new listener is
            // attached, so binding never reaches the activity's callback.
            if (holder.mCheckBox.isChecked() != (info.getStatus().equals("1")))
                holder.mCheckBox.setChecked(info.getStatus().equals("1"));
            
            // A fresh listener per bind captures this position; when info is null the box is left
            // with no listener.
            holder.mCheckBox.setOnCheckedChangeListener(new CheckedChangedListener(position));
        }
	    
	    return convertView;
    }
	
	private class CheckedChangedListener implements CompoundButton.OnCheckedChangeListener
    {
	    private int position;
	    
	    public CheckedChangedListener(int pos)
	    {
	        position = pos;
	    }
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (mMyOnCheckedChangeListener != null)
                mMyOnCheckedChangeListener.onCheckedChanged(buttonView, isChecked, position);
        }
        
    }

}
