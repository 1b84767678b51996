/*
 * Renders notices as list rows with sender, time, title, summary, an optional image and the
 * received and confirmed counts, plus a date header shown only on the first row of each day. Each
 * row compares the date part of its created_time with the previous item's, so the list order
 * decides the grouping. Tapping the sender opens MemberInfoActivity with the notice creator's id
 * as the nameID extra.
 */
package com.brabezo.eschool.logic.system.schools.apply;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.bean.notice.Notice;
import com.brabezo.eschool.logic.base.BaseListAdapter;
import com.brabezo.eschool.logic.msg.MemberInfoActivity;
import com.brabezo.eschool.util.DateUtils;
import com.brabezo.eschool.util.ImageLoader;
import com.brabezo.eschool.util.StringUtils;
import com.brabezo.eschool.util.Utils;

import java.util.Date;
import java.util.List;

public class InformMsgListAdapter extends BaseListAdapter<Notice> {

	private HolderView holder;

	public InformMsgListAdapter(Context context, List<Notice> list) {
		super(context, list);

	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {

		if (convertView != null) {
			holder = (HolderView) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.item_inform_send, null);
			holder = new HolderView();
			holder.studentSumTv = Utils.get(convertView,
					R.id.tv_notice_sum_student);
			holder.studentCheckTv = Utils.get(convertView,
					R.id.tv_notice_checked_student);
			holder.timeTv = Utils.get(convertView,
					R.id.tv_notice_time);
			holder.senderTv = Utils.get(convertView,
					R.id.tv_notice_sender);
			holder.nContentTv = Utils.get(convertView,
					R.id.tv_notice_content);
			holder.nImgIv = Utils
					.get(convertView, R.id.tv_notice_img);
			holder.nTitleTv = Utils.get(convertView,
					R.id.tv_notice_title);
			holder.headDateTv = Utils.get(convertView,
					R.id.tv_head_date);
			convertView.setTag(holder);
		}
		// created_time is expected in the "yyyy-MM-dd HH:mm:ss" form: splitting on the space puts
		// the date in datas[0] and the clock time in datas[1], and the same string is parsed into
		// a Date for the time label.
		final Notice info = list.get(position);
		if (info != null) {
			String[] datas = StringUtils.splitBy(info.getCreated_time(),
					" ");
			Date date = DateUtils.stringToDate(info.getCreated_time(),
					"yyyy-MM-dd HH:mm:ss");
			// The first row has no previous item to compare with, so it always shows its header.
			if (position == 0) {

				holder.headDateTv.setVisibility(View.VISIBLE);
				holder.headDateTv.setText(datas[0]);
			} else {
				String[] timeArr = StringUtils.splitBy(list.get(position - 1).getCreated_time(), " ");
				// Rows whose date part matches the row above hide the header, which
				// groups notices under one date.
				if (datas[0].equals(timeArr[0])) {
					holder.headDateTv.setVisibility(View.GONE);
				} else {
					holder.headDateTv.setVisibility(View.VISIBLE);
					holder.headDateTv.setText(datas[0]);
				}
			}

			holder.senderTv.setText(info.getCby_name());
			// The listener is set again on every bind, so a recycled row opens the member of the
			// notice it now shows, not the one it showed before.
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
			// The label ends up with the hour and minute taken from the parsed Date, so a time of
			// 08:05:00 is shown as 08时05分.
			holder.timeTv.setText(DateUtils.dateToString(date, "HH时mm分"));
			// recv_count 40 and read_count 12 give the two labels 总人数40, and 已确认12.
			holder.studentSumTv.setText("总人数" + info.getRecv_count()+",");
			holder.studentCheckTv.setText("已确认" + info.getRead_count());
			holder.nTitleTv.setText(info.getTitle());
			holder.nContentTv.setText(info.getSummary());
			// A non-empty image string is handed to the shared ImageLoader together with this
			// row's image view.
			if (!StringUtils.isEmpty(info.getImg())) {
				ImageLoader.getInstance().loadImage(
						info.getImg(), holder.nImgIv);
			} else {
				// A reused row keeps no picture of the notice it showed before.
				holder.nImgIv.setTag(null);
				holder.nImgIv.setImageDrawable(null);
			}
		}
		return convertView;
	}

	private class HolderView {

		TextView headDateTv, studentSumTv, studentCheckTv, timeTv, senderTv,
				nTitleTv, nContentTv;
		ImageView nImgIv;
	}

}
