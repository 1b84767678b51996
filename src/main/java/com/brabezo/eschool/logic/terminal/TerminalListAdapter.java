/*
 * Binds each terminal entry to a list row showing its head image, number and nickname. Tapping the
 * row opens TermainlInfoActivity for a result, passing the row's list position.
 */
package com.brabezo.eschool.logic.terminal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.bean.terminal.TerminalPart;
import com.brabezo.eschool.logic.base.BaseListAdapter;
import com.brabezo.eschool.logic.common.widget.CircleImageView;
import com.brabezo.eschool.util.Utils;

import java.util.List;

/**
 * 终端列表adapter
 *
 */
public class TerminalListAdapter extends BaseListAdapter<TerminalPart> {

    public TerminalListAdapter(Context context, List<TerminalPart> list) {

        super(context, list);
    }

    @SuppressLint("InflateParams")
    @Override
    public View bindView(final int position, View view, ViewGroup parent) {

        // A recycled row is reused as is, so only a null view is inflated; it is inflated with a
        // null parent, which the SuppressLint above allows.
        if (view == null)
            view = mInflater.inflate(R.layout.item_info, null);

        final CircleImageView faceIv = Utils.get(view, R.id.more_info_icon);
        final TextView numTV = Utils.get(view, R.id.more_info_num);
        final TextView nameTV = Utils.get(view,R.id.more_info_name);

        final TerminalPart card = getItem(position);


        Utils.loadHeadImage(card.getFace_img(), faceIv);

        numTV.setText("号码: "+card.getNumber());
        nameTV.setText("昵称: "+card.getName());

        LinearLayout ll = Utils.get(view ,R.id.more_info_ll);

        // The listener is set again on every bind because a recycled row still carries the
        // listener for its old position.
        ll.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The extra is the adapter position, not a terminal id, and the result comes back
                // under request code 4. The cast means mContext must be an Activity, or the click
                // throws ClassCastException.
                Intent intent = new Intent(mContext,TermainlInfoActivity.class);
                intent.putExtra("position",position);
                ((Activity)mContext).startActivityForResult(intent,4);
            }
        });

        return view;
    }

}
