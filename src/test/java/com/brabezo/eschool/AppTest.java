package com.brabezo.eschool;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.logic.system.HomeTabActivity;
import com.brabezo.eschool.logic.system.LoginActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Base of the app's tests: the stand-in server on loopback as the app's proxy, and helpers that act as the
 * user and the system would (start what a screen started, hand results back, wait for the app's requests).
 */
public abstract class AppTest {
	protected static StandInServer server;

	@Before
	public void startServer() throws Exception {
		// The server field is static, so one server runs for all tests in the JVM and keeps its
		// port.
		if (server == null) {
			server = StandInServer.start();
		}
		// Setting the proxy before every test keeps it in place even if a test changes these
		// system properties.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// With the state set to mounted, FileUtils.checkSDCardExists returns true and the SD-card
		// caches get written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Runs the main looper until the condition holds (the app's requests run on other threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling the main looper runs callbacks posted from worker threads, such as
			// ImageLoader results, before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The check comes after one full attempt, so a condition that is already true never
			// times out. After 15 seconds the test fails.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts, as the system would, the next activity that `from` started (permission prompts skipped). */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Intents without a component, such as permission requests, are skipped until an explicit
		// activity start is found.
		while (i != null && i.getComponent() == null) {
			i = shadowOf(from).getNextStartedActivity();
		}
		assertNotNull("no activity started", i);
		return start((Class<T>) Class.forName(i.getComponent().getClassName()), i);
	}

	/** Hands a finished screen's result back to the screen that started it for a result. */
	protected static void returnResult(Activity parent, Activity child) {
		// The child's own launch intent serves as the request intent that the parent's result
		// handling is matched against.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Agrees to the user agreement, logs in from the launcher and returns the home tabs that open. */
	protected static HomeTabActivity loginAs(String number, String password) throws Exception {
		final LoginActivity login = start(LoginActivity.class, new Intent());
		Dialog agreement = ShadowDialog.getLatestDialog();
		// The agreement dialog appears only on some launches, so it is clicked only when showing.
		// The spaces in its button text must match exactly.
		if (agreement != null && agreement.isShowing()) {
			clickText(agreement.getWindow().getDecorView(), "同    意");
		}
		type(login, R.id.index_login_num, number);
		type(login, R.id.index_login_pwd, password);
		clickText(login, "登录");
		// The login screen finishes once the server accepts the login, and the home tabs are the
		// activity it started.
		waitFor(() -> login.isFinishing());
		return next(login);
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static void clickText(Activity a, String text) {
		clickText(a.getWindow().getDecorView(), text);
	}

	/** Clicks the shown view whose text is `text`. */
	protected static void clickText(View root, String text) {
		View v = findText(root, text);
		assertNotNull("no view shows " + text, v);
		v.performClick();
	}

	protected static View findText(View v, String text) {
		// Only shown views match, so hidden copies of the same text are passed over. The search is
		// depth-first, and the first match wins.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
