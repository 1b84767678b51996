package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Stand-in for the Baidu push SDK's push manager (no push cloud). startWork binds: it makes an app
 * id, a user id and a channel id (the same ones for the life of the process) and hands them to the
 * app's {@link PushMessageReceiver} in onBind. stopWork/resumeWork stop and restart delivery.
 * Notifications are not shown, so the notification builder is not used.
 * Hand-in point: {@link #deliverMessage(String, String)} gives a message to the bound app's
 * receiver (onMessage); the stand-in server calls it where the app's backend would push.
 * Test hook: {@link #getTags()}. Everything reaches the receiver as a broadcast, posted to the main
 * thread, with action {@link PushMessageReceiver#ACTION} limited to the app's package.
 */
public class PushManager {

	private static Context app;
	private static boolean working;
	private static String appId, userId, channelId;
	private static List<String> tags = new ArrayList<>();

	public static void startWork(Context context, int loginValue, String apiKey) {
		app = context.getApplicationContext();
		working = true;
		if (channelId == null) {
			Random r = new Random();
			appId = String.valueOf(Math.abs(String.valueOf(apiKey).hashCode()) % 10000000);
			userId = String.valueOf(r.nextLong() & Long.MAX_VALUE);
			channelId = String.valueOf(r.nextLong() & Long.MAX_VALUE);
		}
		send(new Intent().putExtra("method", "onBind").putExtra("errorCode", 0).putExtra("appid", appId)
				.putExtra("userId", userId).putExtra("channelId", channelId)
				.putExtra("requestId", Long.toHexString(System.nanoTime())));
	}

	/**
	 * Only delivery stops here and no onUnbind broadcast is sent, unlike the Baidu SDK, whose
	 * receiver gets onUnbind after stopWork.
	 */
	public static void stopWork(Context context) {
		working = false;
	}

	/** Restarts delivery to the app that bound (startWork). */
	public static void resumeWork(Context context) {
		working = app != null && app == context.getApplicationContext();
	}

	/**
	 * Tags are only kept in this process and no onSetTags callback follows, while the Baidu SDK
	 * sets them on its server and reports the result to the receiver's onSetTags.
	 */
	public static void setTags(Context context, List<String> tagList) {
		tags = new ArrayList<>(tagList);
	}

	public static List<String> getTags() {
		return tags;
	}

	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder b) {
	}

	/** Hands a message to the bound app's receiver; false (nothing sent) when not bound or stopped. */
	public static boolean deliverMessage(String message, String customContentString) {
		if (!working) {
			return false;
		}
		send(new Intent().putExtra("method", "onMessage").putExtra("message", message)
				.putExtra("customContentString", customContentString));
		return true;
	}

	private static void send(final Intent intent) {
		intent.setAction(PushMessageReceiver.ACTION).setPackage(app.getPackageName());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				app.sendBroadcast(intent);
			}
		});
	}
}
