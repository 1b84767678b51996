/*
 * Robolectric tests of the home tab screen: the tabs each role gets, the unread badge and the
 * terminal list opened from rl_moreMsg. They also cover switching terminals and adding or deleting
 * one. idle advances the main looper by a fixed time where the screen's work is delayed, and
 * waitFor is used where results come from the server. tabs joins the tab labels with single
 * spaces, so a whole tab bar is checked as one string.
 */
package com.brabezo.eschool.logic.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppTest;
import com.brabezo.eschool.logic.system.schools.SchoolApplyActivity;
import com.brabezo.eschool.logic.terminal.card.AddPhoneNumActivity;
import com.brabezo.eschool.server.AppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest extends AppTest {

	@Test
	public void tabsPerRoleWithUnreadCount() throws Exception {
		int unread = 0;
		// Sums the counts of every key ending in /1001, the parent's threads; for example 1 for
		// 501/1001 and 2 for 502/1001 give a badge of 3.
		for (Map.Entry<String, Integer> e : server.store.unread.entrySet()) {
			unread += e.getKey().endsWith("/1001") ? e.getValue() : 0;
		}
		HomeTabActivity home = loginAs("13800000001", "123456");
		assertEquals("地图 终端 消息 更多", tabs(home));
		assertEquals(AppService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals(String.valueOf(unread), ((TextView) home.getTabHost().getTabWidget().getChildTabViewAt(2)
				.findViewById(R.id.red_rots)).getText().toString());
		click(home, R.id.rl_moreMsg);
		// The list panel opens after the header tap once 100 ms of looper time has passed.
		idle(100);
		assertTrue(home.findViewById(R.id.home_tab_ll).isShown());
		ListView list = home.findViewById(R.id.home_tab_list);
		// One row for each terminal of user 1001.
		assertEquals(server.store.where("terminal", "uid", "1001").size(), list.getAdapter().getCount());
		home = loginAs("13900000001", "123456");
		assertEquals("应用 消息 更多", tabs(home));
		// A teacher lands on SchoolApplyActivity and has no terminal header.
		assertEquals(SchoolApplyActivity.class, home.getCurrentActivity().getClass());
		assertFalse(home.findViewById(R.id.rl_moreMsg).isShown());
	}

	@Test
	public void switchingTerminalReloadsTheTabs() throws Exception {
		String now = Store.now();
		// A position for terminal 3002 at the current time, so the map shows its address after
		// switching to that terminal.
		server.store.add("position", "tid", "3002", "created_time", now, "loctime", now, "clatitude", "22.540000",
				"clongitude", "113.950000", "address", "深圳市南山区科技园", "loctype", "1", "stop_time", "");
		HomeTabActivity home = loginAs("13800000001", "123456");
		// Lets the first terminal's loading finish before the panel opens.
		idle(300);
		click(home, R.id.rl_moreMsg);
		idle(100);
		ListView list = home.findViewById(R.id.home_tab_list);
		// Row 1 is the second terminal; its name then appears in the header.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		idle(400);
		assertEquals("李小红", text(home, R.id.tv_today_date));
		final HomeMapActivity map = (HomeMapActivity) home.getCurrentActivity();
		waitFor(() -> text(map, R.id.tv_map_text).contains("深圳市南山区科技园"));
	}

	@Test
	public void addAndDeleteATerminal() throws Exception {
		server.store.add("user", "user", "13811110003", "pwd", Store.md5("123456"), "name", "周妈妈", "role_code", "parent",
				"face_img", "", "sex", "2", "mobile", "13811110003");
		final HomeTabActivity home = loginAs("13811110003", "123456");
		// A parent without terminals is asked to add one, and "是" opens AddPhoneNumActivity.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
		AddPhoneNumActivity add = next(home);
		type(add, R.id.pop_edittext1, "2370000002");
		click(add, R.id.btn_yes);
		// This number is refused with an error toast, and the screen stays open.
		assertEquals("有错误，请检查后再提交", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		type(add, R.id.pop_edittext1, "13700000021");
		click(add, R.id.btn_yes);
		returnResult(home, add);
		// The header shows the last five digits of the new number.
		waitFor(() -> "00021".equals(text(home, R.id.tv_today_date)));
		Map<String, String> card = server.store.find("terminal", "number", "13700000021");
		assertEquals(server.store.find("user", "user", "13811110003").get("id"), card.get("uid"));
		assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().startsWith("#CT"));
		idle(500);
		ListView list = home.findViewById(R.id.home_tab_list);
		assertEquals(1, list.getAdapter().getCount());
		// A long press asks to delete, and two confirmations follow.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定刪除");
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我确定");
		// The delete empties the terminal's uid in the store, and the header shows the no-terminal
		// text.
		waitFor(() -> "".equals(card.get("uid")) && "暂无终端".equals(text(home, R.id.tv_today_date)));
		assertTrue(home.findViewById(R.id.terminal_text).getVisibility() == View.VISIBLE);
	}

	/** A teacher has no terminals and gets no "add a terminal?" prompt. */
	@Test
	public void teacherIsNotAskedToAddATerminal() throws Exception {
		loginAs("13900000001", "123456");
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Every dialog is either hidden or has no "是" button.
			assertTrue(!d.isShowing() || findText(d.getWindow().getDecorView(), "是") == null);
		}
	}

	private static String tabs(HomeTabActivity home) {
		TabWidget w = home.getTabHost().getTabWidget();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < w.getTabCount(); i++) {
			b.append(i > 0 ? " " : "").append(((TextView) w.getChildTabViewAt(i).findViewById(R.id.tab_item_tv)).getText());
		}
		return b.toString();
	}

	private static void idle(long ms) {
		// Runs the main looper's tasks due within ms of its clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
