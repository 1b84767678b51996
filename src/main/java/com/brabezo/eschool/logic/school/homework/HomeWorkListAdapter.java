/*
 * Binds HomeWork items to recycled rows and groups them by day. A row shows a date header only
 * when its created_time date differs from that of the row above. Child views are cached in a
 * HolderView kept in each row's tag. Tapping the avatar or the sender name opens
 * MemberInfoActivity for the item's creator.
 */
package com.brabezo.eschool.logic.school.homework;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.bean.school.homework.HomeWork;
import com.brabezo.eschool.logic.base.BaseListAdapter;
import com.brabezo.eschool.logic.common.widget.sticky.RoundRectIconView;
import com.brabezo.eschool.logic.msg.MemberInfoActivity;
import com.brabezo.eschool.util.DateUtils;
import com.brabezo.eschool.util.StringUtils;
import com.brabezo.eschool.util.Utils;

import java.util.Date;
import java.util.List;

public class HomeWorkListAdapter extends BaseListAdapter<HomeWork> {

	public HomeWorkListAdapter(Context context, List<HomeWork> list) {
		super(context, list);
	}

	/**
	 * Caches the row's child views, so the lookups run once per inflated row instead of on every
	 * bind.
	 */
	private class HolderView {
		RoundRectIconView imgIv;
		TextView senderTv;
		TextView objectTv;
		TextView depTv;
		TextView timeTv;
		TextView contentTv;
		TextView headDateTv;
	}

	/**
	 * Reassigned on every bindView, so it always refers to the row currently being bound.
	 */
	private HolderView holder;

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its holder in the tag set below.
		if (convertView != null) {
			holder = (HolderView) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.item_homework_msg, null);
			holder = new HolderView();
			holder.imgIv = Utils.get(convertView, R.id.item_homework_msg_tv);
			holder.senderTv = Utils.get(convertView, R.id.homework_sender);
			holder.objectTv = Utils.get(convertView, R.id.homework_name);
			holder.depTv = Utils.get(convertView, R.id.homework_class);
			holder.timeTv = Utils.get(convertView, R.id.homework_time);
			holder.contentTv = Utils.get(convertView, R.id.home_work_content);
			holder.headDateTv = Utils.get(convertView,
					R.id.item_team_msg_time);

			holder.imgIv.setTag(""); // 避免当进行异步加载图片时ListView滚动造成图片加载错乱
			convertView.setTag(holder);
		}

		final HomeWork info = list.get(position);
		if (info != null) {
			// created_time is split on its single space into a date part and a time part, and is
			// also parsed with the matching pattern.
			String[] datas = StringUtils.splitBy(
					info.getCreated_time(), " ");
			Date date = DateUtils.stringToDate(info.getCreated_time(),
					"yyyy-MM-dd HH:mm:ss");

			// The first row always opens a date group.
			if (position == 0) {
				holder.headDateTv.setVisibility(View.VISIBLE);
				holder.headDateTv.setText(datas[0]);
			} else {
				// The header is compared with the previous row's date part. For example, if rows 0
				// and 1 share a day and row 2 falls on the next day, headers show on rows 0 and 2
				// only. Both branches set visibility because recycled rows keep their old state.
				String timeArr[] = StringUtils.splitBy(list.get(position - 1).getCreated_time(), " ");
				if (datas[0].equals(timeArr[0])) {
					holder.headDateTv.setVisibility(View.GONE);
				} else {
					holder.headDateTv.setVisibility(View.VISIBLE);
					holder.headDateTv.setText(datas[0]);
				}
			}

			Utils.loadHeadImage(info.getCby_face_img(), holder.imgIv);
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
			// INVISIBLE rather than GONE, so the field still takes its layout space.
			holder.objectTv.setVisibility(View.INVISIBLE);
			holder.depTv.setText(info.getClass_name());
			holder.timeTv.setText(datas[1]);
			// This later call sets the displayed time, as hours and minutes from the parsed date.
			holder.timeTv.setText(DateUtils.dateToString(date, "HH时mm分"));
			holder.contentTv.setText(info.getContent());
		}
		return convertView;
	}
}
