/*
 * Turns push callbacks into app broadcasts. A successful bind sends the ids on BAIDUPUSH. Each
 * message that has custom content is sent raw on BAIDUPUSH and again on REFRESHMSG, split into
 * notice or chat fields.
 */
package com.brabezo.eschool.server;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.brabezo.eschool.bean.msg.bpush.BPushCCMsg;
import com.brabezo.eschool.bean.msg.bpush.BPushCCMsgObj;
import com.brabezo.eschool.util.JsonUtils;

/**
 * 推送消息接收：绑定结果和推送的数据转成应用内广播
 * BAIDUPUSH 交给 HomeTabActivity（绑定上报、刷新），REFRESHMSG 交给消息、聊天和通知界面
 */
public class PushReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		// Bind failures send nothing.
		if (errorCode == 0) {
			Intent it = new Intent("android.intent.action.BAIDUPUSH");
			it.putExtra("isBind", true);
			it.putExtra("channelId", channelId);
			it.putExtra("userId", userId);
			context.sendBroadcast(it);
		}
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		// Messages without custom content are ignored and send no broadcast.
		BPushCCMsg msg = JsonUtils.gson.fromJson(message, BPushCCMsgObj.class).getCustom_content();
		if (msg == null) {
			return;
		}
		Intent it = new Intent("android.intent.action.BAIDUPUSH");
		it.putExtra("isBind", false);
		// The raw JSON goes out as a one-element String array under pushData.
		it.putExtra("pushData", new String[] { message });
		context.sendBroadcast(it);

		Intent refresh = new Intent("android.intent.action.REFRESHMSG");
		refresh.putExtra("isPushNewData", true);
		// MsgLasts is sent for both types; only one of Notice or MsgContent is added.
		refresh.putExtra("MsgLasts", msg.getMsgLasts());
		// 主题类型 "0" 为通知，其它为聊天消息
		if ("0".equals(msg.getType())) {
			refresh.putExtra("Notice", msg.getNotice());
		} else {
			refresh.putExtra("MsgContent", msg.getMsgContent());
		}
		context.sendBroadcast(refresh);
	}
}
