/*
 * Keeps a lazily created singleton stack of open activities, so they can be finished one at a time
 * or all together on exit.
 */
package com.brabezo.eschool;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity 栈管理
 */
public class AppManager {
	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void finishActivity(Activity activity) {
		// Removes the activity before finishing it, so the stack no longer holds a closed
		// activity.
		activityStack.remove(activity);
		activity.finish();
	}

	public void finishAllActivity() {
		// Pops the newest activity first and repeats until the stack is empty.
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			// 标签页里的界面连同承载它的 TabActivity 一起关闭
			if (activity.getParent() != null) {
				activity.getParent().finish();
			}
			activity.finish();
		}
	}
}
