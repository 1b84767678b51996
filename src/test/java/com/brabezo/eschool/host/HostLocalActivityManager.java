/*
 * Replaces LocalActivityManager so that a TabActivity's tabs run as Robolectric activity
 * controllers. started maps each tab id to its controller, created once and reused. current is the
 * tab being shown, and resumed follows the host's resume and pause calls. Switching tabs pauses
 * the old activity only while the host is resumed. Destroying the host destroys every tab ever
 * started and forgets them.
 */
package com.brabezo.eschool.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Host support: runs a TabActivity's tab activities through Robolectric's activity controllers (the
 * framework's own LocalActivityManager launches through parts of ActivityThread that Robolectric lacks).
 * Single mode, as TabActivity uses it: the shown tab's activity is resumed, the one it replaces paused.
 */
@Implements(LocalActivityManager.class)
public class HostLocalActivityManager {
	@RealObject
	private LocalActivityManager real;
	/**
	 * LinkedHashMap keeps the order tabs were started in, and dispatchDestroy destroys them in
	 * that order.
	 */
	private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
	private ActivityController<? extends Activity> current;
	private boolean resumed;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> c = started.get(id);
		if (c == null) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			c = Robolectric.buildActivity(cls, intent);
			// The tab's parent is the host activity read from the real manager's mParent field, so
			// getParent() inside a tab returns the TabActivity.
			shadowOf(c.get()).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
			// A new tab is only created and started here. It is resumed below only if the host is
			// already resumed.
			c.create().start().postCreate(null);
			started.put(id, c);
		}
		if (current != c) {
			if (resumed && current != null) {
				current.pause();
			}
			current = c;
			if (resumed) {
				c.resume();
			}
		}
		return c.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current == null ? null : current.get();
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> c = started.get(id);
		return c == null ? null : c.get();
	}

	@Implementation
	protected void dispatchResume() {
		resumed = true;
		if (current != null) {
			current.resume();
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		// A tab is paused only if it was resumed, which keeps pause from being called twice.
		if (resumed && current != null) {
			current.pause();
		}
		resumed = false;
	}

	@Implementation
	protected void dispatchStop() {
		// Only the shown tab is stopped. Other started tabs stay in their paused or started state.
		if (current != null) {
			current.stop();
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (ActivityController<? extends Activity> c : started.values()) {
			c.destroy();
		}
		started.clear();
		current = null;
	}
}
