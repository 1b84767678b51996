/*
 * Joins the parts of an incoming SMS into one text and rebroadcasts it as the action
 * com.brabezo.eschool.logic.NEWSMS with the extra "body", so any receiver registered for that
 * action gets the whole message.
 */
package com.brabezo.eschool.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * 收到短信时把短信内容转发给注册和找回密码界面（验证码自动填写）
 */
public class SmsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		StringBuilder body = new StringBuilder();
		// A long SMS arrives as several parts, and appending them in order rebuilds the full text.
		for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			body.append(sms.getMessageBody());
		}
		Intent it = new Intent("com.brabezo.eschool.logic.NEWSMS");
		it.putExtra("body", body.toString());
		context.sendBroadcast(it);
	}
}
