/*
 * Fills a recycled list row with a Feedback's content and creation time, plus a reply line that is
 * hidden when the reply is empty.
 */
package com.brabezo.eschool.logic.feedback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.bean.feedback.Feedback;
import com.brabezo.eschool.logic.base.BaseListAdapter;

import java.util.List;

/**
 * 意见反馈列表: 每行显示反馈内容, 时间和回复(没有回复时不显示).
 */
public class FeedbackListAdapter extends BaseListAdapter<Feedback> {

	public FeedbackListAdapter(Context context, List<Feedback> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		// Inflates only when the list has no row to reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_feedback_list, parent, false);
		}
		Feedback info = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_content)).setText(info.getContent());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(info.getCreated_time());
		// Visibility is set on every bind, so a recycled row never keeps the previous item's reply
		// state.
		TextView replyTv = (TextView) convertView.findViewById(R.id.tv_content1);
		String reply = info.getReply();
		replyTv.setVisibility(reply == null || reply.length() == 0 ? View.GONE : View.VISIBLE);
		replyTv.setText("回复：" + reply);
		return convertView;
	}
}
