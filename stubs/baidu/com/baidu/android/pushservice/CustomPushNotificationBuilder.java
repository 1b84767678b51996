package com.baidu.android.pushservice;

/**
 * Stand-in for the Baidu push SDK's custom notification style. The stand-in shows no notifications, so
 * the layout, view ids and settings it is given have no effect.
 */
public class CustomPushNotificationBuilder {

	public CustomPushNotificationBuilder(int layoutId, int iconId, int titleId, int textId) {
	}

	public void setNotificationFlags(int flags) {
	}

	public void setNotificationDefaults(int defaults) {
	}

	public void setStatusbarIcon(int icon) {
	}

	public void setLayoutDrawable(int drawable) {
	}

	public void setNotificationSound(String sound) {
	}
}
