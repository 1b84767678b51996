/*
 * Binds Notice items to item_notice rows for the notice list, reusing recycled rows through a
 * HolderView kept in the view tag. Each row shows the sender's avatar, name and department, then
 * the title, summary, time and an optional image. A date header appears only where the date part
 * of created_time changes from the row above, which relies on the list being kept in time order.
 * Tapping the avatar or sender name opens MemberInfoActivity for the notice's creator.
 */
package com.brabezo.eschool.logic.notice;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.bean.notice.Notice;
import com.brabezo.eschool.logic.base.BaseListAdapter;
import com.brabezo.eschool.logic.common.widget.sticky.RoundRectIconView;
import com.brabezo.eschool.logic.msg.MemberInfoActivity;
import com.brabezo.eschool.util.DateUtils;
import com.brabezo.eschool.util.ImageLoader;
import com.brabezo.eschool.util.StringUtils;
import com.brabezo.eschool.util.Utils;

import java.util.Date;
import java.util.List;

public class NoticeListAdapter extends BaseListAdapter<Notice> {

    /**
     * Holder of the row being bound; reassigned on every bindView call and used only within it.
     */
    private HolderView holder;

    public NoticeListAdapter(Context context, List<Notice> list) {
        super(context, list);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its holder in the tag, so view lookups happen only when a
        // row is first inflated.
        if (convertView != null) {
            holder = (HolderView) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.item_notice, null);
            holder = new HolderView();
            holder.imgIv = Utils.get(convertView,
                    R.id.iv_img);
            holder.senderTv = Utils.get(convertView, R.id.tv_sender);
            holder.statusTv = Utils.get(convertView, R.id.tv_stauts);
            holder.depTv = Utils.get(convertView, R.id.tv_dep);
            holder.timeTv = Utils.get(convertView, R.id.tv_time);
            holder.nTitleTv = Utils.get(convertView, R.id.tv_notice_title);
            holder.nContentTv = Utils.get(convertView, R.id.tv_notice_content);
            holder.nImgIv = Utils.get(convertView, R.id.tv_notice_img);
            holder.headDateTv = Utils.get(convertView, R.id.tv_head_date);
            convertView.setTag(holder);
        }
        //init data
        final Notice info = list.get(position);
        if (info != null) {
            // created_time is parsed as "yyyy-MM-dd HH:mm:ss", so splitting on the space puts the
            // date in datas[0] and the clock time in datas[1].
            String[] datas = StringUtils.splitBy(info.getCreated_time(), " ");
            Date date = DateUtils.stringToDate(info.getCreated_time(), "yyyy-MM-dd HH:mm:ss");
            // The first row always shows its date header; later rows show it only when their date
            // differs from the previous row's. Example: rows with date parts A, A, B show headers
            // on rows 0 and 2 only.
            if (position == 0) {// 第一条
                holder.headDateTv.setVisibility(View.VISIBLE);
                holder.headDateTv.setText(datas[0]);
            } else {
                String[] timeArr = StringUtils.splitBy(list.get(position - 1).getCreated_time(), " ");
                if (datas[0].equals(timeArr[0])) {
                    holder.headDateTv.setVisibility(View.GONE);
                } else {
                    holder.headDateTv.setVisibility(View.VISIBLE);
                    holder.headDateTv.setText(datas[0]);
                }
            }
            Utils.loadHeadImage(info.getCby_face_img(), holder.imgIv);
            // The avatar and the sender name both open the creator's member page, passing
            // created_by as "nameID".
            holder.imgIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.putExtra("nameID", info.getCreated_by());
                    i.setClass(mContext, MemberInfoActivity.class);
                    mContext.startActivity(i);
                }
            });
            holder.senderTv.setText(info.getCby_name());
            holder.senderTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.putExtra("nameID", info.getCreated_by());
                    i.setClass(mContext, MemberInfoActivity.class);
                    mContext.startActivity(i);
                }
            });

            holder.timeTv.setText(datas[1]);
            // This replaces the text set just above, so the row shows the parsed time as hours and
            // minutes, such as "08时30分".
            holder.timeTv.setText(DateUtils.dateToString(date, "HH时mm分"));
            holder.depTv.setText(info.getCby_dep_name());
            holder.nTitleTv.setText(info.getTitle());
            holder.nContentTv.setText(info.getSummary());
            // Only a non-empty image URL is loaded into the row's image view.
            if (!StringUtils.isEmpty(info.getImg())) {
                ImageLoader.getInstance().loadImage(info.getImg(), holder.nImgIv);
            } else {// 复用的行不留上一条的图
                holder.nImgIv.setTag(null);
                holder.nImgIv.setImageDrawable(null);
            }
        }
        return convertView;
    }

    /**
     * Per-row cache of child views, created once for each inflated row and kept in its tag.
     */
    private class HolderView {
        RoundRectIconView imgIv;
        TextView senderTv;
        TextView statusTv;
        TextView depTv;
        TextView timeTv;
        TextView nTitleTv;
        TextView nContentTv;
        ImageView nImgIv;
        TextView headDateTv;
    }
}
