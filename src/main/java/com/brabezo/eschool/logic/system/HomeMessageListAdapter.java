/*
 * Binds each row of the message list, filling the row's time, title, content, icon and unread
 * badge from a MsgLasts entry. Recycled rows keep their views in a HolderView tag. The entry is
 * read from the current user's message list at the row position, so that list must match the
 * adapter's data in order and length.
 */
package com.brabezo.eschool.logic.system;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.bean.msg.MsgLasts;
import com.brabezo.eschool.logic.base.BaseListAdapter;
import com.brabezo.eschool.logic.common.widget.sticky.RoundRectIconView;
import com.brabezo.eschool.util.DateUtils;
import com.brabezo.eschool.util.StringUtils;
import com.brabezo.eschool.util.Utils;

import java.util.Date;
import java.util.List;

/** 处理消息列表展示的adapter */
public class HomeMessageListAdapter extends BaseListAdapter<MsgLasts> {
	
	private HolderView holder;
	private String ctime = null;
	

	public HomeMessageListAdapter(Context context, List<MsgLasts> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled through the view tag, so the view lookups run only when a row is first
		// inflated.
		if (convertView != null) {
			holder = (HolderView) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.item_msg, null);
			holder = new HolderView();

			holder.imgIv = (RoundRectIconView) Utils.get(convertView,R.id.iv_img);
			holder.timeTv = (TextView) Utils.get(convertView, R.id.tv_time);
			holder.titleTv = (TextView) Utils.get(convertView, R.id.tv_title);
			holder.contentTv = (TextView) Utils.get(convertView,R.id.tv_content);
			holder.unreadNumTv = (TextView) Utils.get(convertView,R.id.tv_unread);
			convertView.setTag(holder);
		}

		MsgLasts info = AppContext.getInstance().getCurrentUser().getMsgList().get(position);

		if (info != null) {
			// Only the month and day of last_time are compared with today's; on a match the time
			// shows as hour and minute, otherwise as month and day, so a 09:05 entry from today
			// reads "09时05分".
			Date lastTime = DateUtils.stringToDate(info.getLast_time(), "yyyy-MM-dd HH:mm:ss");
			String ctStr = DateUtils.dateToString(DateUtils.longToDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"), "MM月dd号");
			String dataStr = DateUtils.dateToString(lastTime, "MM月dd号");
			System.out.println("当前时间==ctStr==dataStr=》" + ctStr + "====="+ dataStr);
			if (ctStr.equals(dataStr)) {
				holder.timeTv.setText(DateUtils.dateToString(lastTime, "HH时mm分"));
			} else {
				holder.timeTv.setText(dataStr);
			}

			holder.titleTv.setText(info.getTitle());
			// Type 1 is a message; every other parsed value gets the notice styling below.
			int type = StringUtils.string2int(info.getType());

			if (type != 1) { // 不是消息，而是通知或者其他：标题换色，内容前加发送人
				holder.titleTv.setTextColor(mContext.getResources().getColor(R.color.msg_title_np));
				holder.contentTv.setText(info.getLast_byname() + "："+ info.getLast_content());
			} else { // 消息
				holder.titleTv.setTextColor(mContext.getResources().getColor(R.color.text_color));
				holder.contentTv.setText(info.getLast_content());
			}

			// Only type 0 gets the notice icon; other types show the default face until the head
			// image from face_img loads.
			if (type == 0) {
				holder.imgIv.setImageResource(R.drawable.ic_notice);
			} else {
				
				holder.imgIv.setImageResource(R.drawable.default_userface);
				Utils.loadHeadImage(info.getFace_img(), holder.imgIv);
			}

			// The badge appears only for a positive count and shows the original unread string.
			if (StringUtils.string2int(info.getUnread()) > 0) {
				holder.unreadNumTv.setText(info.getUnread());
				holder.unreadNumTv.setVisibility(View.VISIBLE);
			} else {
				holder.unreadNumTv.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private class HolderView {
		RoundRectIconView imgIv;
		TextView timeTv;
		TextView titleTv;
		TextView contentTv;
		TextView unreadNumTv;
	}
	
}
