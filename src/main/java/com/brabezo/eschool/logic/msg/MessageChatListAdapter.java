/*
 * Renders chat rows, choosing one of three layouts for each message from the type that MessageInfo
 * reports for the viewing user id. A recycled row is reused only when its stored type tag matches
 * the current message; otherwise createViewByType inflates a fresh layout. Each row shows its text
 * and, where the layout has one, an avatar. A time label is hidden when the message falls in the
 * same minute as the one before it.
 */
package com.brabezo.eschool.logic.msg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.bean.msg.MessageInfo;
import com.brabezo.eschool.logic.base.BaseListAdapter;
import com.brabezo.eschool.logic.common.widget.sticky.RoundRectIconView;
import com.brabezo.eschool.util.DateUtils;
import com.brabezo.eschool.util.Utils;

import java.util.List;

public class MessageChatListAdapter extends BaseListAdapter<MessageInfo> {

	/**
	 * The viewer's id is passed to getMsgType, so the same message can be typed differently for
	 * different users.
	 */
	private String uid;

	public MessageChatListAdapter(Context context, List<MessageInfo> list, String uid) {
		super(context, list);
		this.uid = uid;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		final MessageInfo msgInfo = getItem(position);
		// Rows of different types have different child views, so a recycled row with another tag
		// cannot be rebound and is replaced instead.
		if (convertView == null
				|| (Integer) convertView.getTag(R.id.tag_type) != msgInfo.getMsgType(uid)) {
			convertView = createViewByType(msgInfo, position);
		}
		if (convertView == null) {
			convertView =  null;
		} else {
			TextView timeText;
			final int msgType = msgInfo.getMsgType(uid);
			System.out.println("msgType===>"+msgType);
			switch (msgType) {
			// Types 0 and 2 use the other-party layout, as does any other type that is not -1 and
			// does not have bit 0x80 set.
			case 0:
			case 2:
				timeText = Utils.get(convertView, R.id.item_you_time);
				RoundRectIconView headFaceIv = Utils.get(convertView, R.id.item_you_icon);
				TextView contentTv = Utils.get(convertView, R.id.item_you_text);
				contentTv.setText(msgInfo.getMsgContent().getContent());
				Utils.loadHeadImage(msgInfo.getMsgContent().getCby_face_img(), headFaceIv);
				break;
			case -1:
				msgInfo.setMsgType(255);
				timeText = Utils.get(convertView, R.id.item_group_time);
				TextView contentGroup = Utils.get(convertView, R.id.item_group_content);
				contentGroup.setText(msgInfo.getMsgContent().getContent());
				break;
			default:
				// 0x80：自己发出的消息
				if ((msgType & 0x80) != 0) {
					timeText = Utils.get(convertView, R.id.item_me_time);
					RoundRectIconView  headFaceIv1 = Utils.get(convertView, R.id.item_me_icon);
					TextView contentMine = Utils.get(convertView, R.id.item_me_text);
					contentMine.setText(msgInfo.getMsgContent().getContent());
					Utils.loadHeadImage(msgInfo.getMsgContent().getCby_face_img(), headFaceIv1);
				} else {
					timeText = Utils.get(convertView, R.id.item_you_time);
					RoundRectIconView headFaceIv2 = Utils.get(convertView, R.id.item_you_icon);
					TextView contentYou = Utils.get(convertView, R.id.item_you_text);
					contentYou.setText(msgInfo.getMsgContent().getContent());
					Utils.loadHeadImage(msgInfo.getMsgContent().getCby_face_img(), headFaceIv2);
				}
				break;
			}
			timeText.setVisibility(View.VISIBLE);
			// The label is shown first and then hidden when needed, because a recycled row may
			// carry a hidden label.
			timeText.setText(DateUtils.getFriendlyTime(msgInfo.getMsgTime()));
			if(position > 0){
				// Times are compared after integer division by 60000. For example, 125000 and
				// 170000 both give 2, so the second row's label is hidden, while 179999 and 180000
				// give 2 and 3, so both labels show.
				if(msgInfo.getMsgTime()/1000/60 == list.get(position - 1).getMsgTime()/1000/60){
					timeText.setVisibility(View.GONE);
				}else{
					timeText.setVisibility(View.VISIBLE);
				}
			}
			// The tag records the layout type so the next reuse check can compare against it.
			convertView.setTag(R.id.tag_type, msgInfo.getMsgType(uid));
		}
		return convertView;
	}

	@SuppressLint("InflateParams")
	private View createViewByType(MessageInfo msgInfo, int position) {
		View view = null;
		int msgType = msgInfo.getMsgType(uid);
		switch (msgType) {
		case 0:
		case 2:
			view = mInflater.inflate(R.layout.item_message_text_you, null);
			break;
		default:
			// -1 is tested before the bit test because its two's-complement form has bit 0x80 set,
			// so it would otherwise get the own-message layout.
			if(msgType == -1){
				view = mInflater.inflate(R.layout.itrm_message_chat_group, null);
			}else if((msgType & 0x80) != 0){
				view = mInflater.inflate(R.layout.item_message_text_me, null);
			}else{
				view = mInflater.inflate(R.layout.item_message_text_you, null);
			}
			break;
		}
		return view;
	}
}
