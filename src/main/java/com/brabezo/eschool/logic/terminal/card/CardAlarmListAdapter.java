/*
 * Binds each CardAlarm to a row with its time, weekdays and an on/off checkbox, reusing row views
 * through a holder stored in the view tag. Every bind attaches a fresh listener that carries the
 * row position. That listener forwards toggles to the listener registered through
 * setMyOnCheckedChangeListener, so the activity can tell which alarm was switched.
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
import com.brabezo.eschool.bean.terminal.card.CardAlarm;
import com.brabezo.eschool.logic.base.BaseListAdapter;
import com.brabezo.eschool.util.StringUtils;

import java.util.ArrayList;

public class CardAlarmListAdapter extends BaseListAdapter<CardAlarm> {
    public CardAlarmListAdapter(Context c, ArrayList<CardAlarm> listItem) {
        super(c, listItem);
    }

    @SuppressLint("InflateParams")
    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            holder = (HolderView) convertView.getTag();
            // The old listener is detached before the state is changed, so rebinding a recycled
            // row to another alarm does not look like a user toggle.
            holder.mCheckBox.setOnCheckedChangeListener(null);
        } else {
            convertView = mInflater.inflate(R.layout.card_alarm_list_item, null);
            holder = new HolderView();
            holder.timeTV = (TextView) convertView.findViewById(R.id.card_alarm_time);
            holder.weekTV = (TextView) convertView.findViewById(R.id.card_alarm_week);
            holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.card_alarm_cb);
            convertView.setTag(holder);
        }
        CardAlarm info = getItem(position);
        if (info != null) {
            holder.weekTV.setText(StringUtils.string2week(info.getWeek()));
            // Hour and minute are joined without padding, so an H of "7" and an M of "5" display
            // as "7:5".
            String time = new StringBuilder().append(info.getH()).append(":").append(info.getM())
                    .toString();
            holder.timeTV.setText(time);
            // setChecked is only called when the state differs; any status other than "1" shows as
            // unchecked.
            if (holder.mCheckBox.isChecked() != info.getStatus().equals("1")) {
                holder.mCheckBox.setChecked(info.getStatus().equals("1"));
            }
            // If the item is null, no listener is attached, so a recycled row keeps the null
            // listener set above.
            holder.mCheckBox.setOnCheckedChangeListener(new CheckedChangedListener(position));
        }
        return convertView;
    }

    private class HolderView {
        CheckBox mCheckBox;
        TextView timeTV, weekTV;
    }

    /**
     * A single holder reference shared by all bindView calls; it only stays valid within one call.
     */
    private HolderView holder;

    private class CheckedChangedListener implements CompoundButton.OnCheckedChangeListener {

        private int position;

        public CheckedChangedListener(int pos) {
            position = pos;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Toggles are dropped silently when no outer listener has been registered.
            if (mMyOnCheckedChangeListener != null) {
                mMyOnCheckedChangeListener.onCheckedChanged(buttonView, isChecked, position);
            }
        }
    }
}
