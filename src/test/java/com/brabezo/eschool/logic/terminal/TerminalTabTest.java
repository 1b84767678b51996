/*
 * Drives the parent's Terminal tab and every screen reachable from it under Robolectric, checking
 * both what the screens show and what lands in the server's in-memory store. Each test logs in
 * through terminalTab or fences, which fill the shared fields home and set; the helpers below then
 * open screens with next and hand finished screens back with returnResult. Network work is awaited
 * through settle, which polls until no progress dialog is showing. Tests that add store records
 * remove them afterwards so the shared store stays as the other tests expect it; several tests
 * also write straight into the live maps that rec and last return.
 */
package com.brabezo.eschool.logic.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.AppTest;
import com.brabezo.eschool.bean.viewbean.CustomGVItem;
import com.brabezo.eschool.logic.common.widget.datepicker.WheelView;
import com.brabezo.eschool.logic.notice.NoticeTest;
import com.brabezo.eschool.logic.system.HomeTabActivity;
import com.brabezo.eschool.logic.terminal.card.CardKeysSetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The parents' Terminal tab (HomeSetActivity) and the screens it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TerminalTabTest extends AppTest {
	/**
	 * Set by terminalTab or fences on each login; switchTo and the fence tests read it for the
	 * side menu and tab host.
	 */
	HomeTabActivity home;
	/**
	 * The Terminal tab's activity, valid only after terminalTab. switchTo never reassigns it,
	 * because the tests expect the same instance to refresh in place for the newly picked
	 * terminal.
	 */
	Activity set;

	/** Logs in as the parent, opens the Terminal tab and closes its first-use hint. */
	Activity terminalTab() throws Exception {
		// Tab index 1 is the Terminal tab; fences instead uses the tab that is current right after
		// login.
		home = loginAs("13800000001", "123456");
		home.getTabHost().setCurrentTab(1);
		set = home.getCurrentActivity();
		// Settling first lets the tab's first request finish, so the latest dialog checked next is
		// the hint rather than a progress dialog.
		settle();
		Dialog hint = ShadowDialog.getLatestDialog();
		// The hint appears only on first use, so it is dismissed only when it is showing and
		// actually carries that button text.
		if (hint != null && hint.isShowing() && findText(hint.getWindow().getDecorView(), "我知道了") != null) {
			clickText(hint.getWindow().getDecorView(), "我知道了");
		}
		return set;
	}

	/** Taps a tile of the settings grid and returns the screen it opened. */
	<T extends Activity> T tile(String title) throws Exception {
		// Each grid item is a CustomGVItem and is matched by its title; every match is clicked,
		// with the position doubling as the item id.
		AdapterView<?> g = set.findViewById(R.id.set_gridview);
		for (int i = 0; i < g.getCount(); i++) {
			if (((CustomGVItem) g.getItemAtPosition(i)).getTitle().equals(title)) {
				g.performItemClick(null, i, i);
			}
		}
		T a = next(set);
		settle();
		return a;
	}

	/** Waits until no progress dialog is showing (the screen's request has been answered). */
	static void settle() throws Exception {
		// Returns as soon as the latest dialog is not a ProgressDialog or is already closed, so a
		// non-progress dialog on top does not block.
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
	}

	static ListView list(Activity a) {
		return a.findViewById(R.id.listView);
	}

	/** The texts a list row shows, joined by spaces. */
	static String row(ListView lv, int i) {
		// Passing a null convertView builds a fresh row from the adapter's current data. For a row
		// holding texts "A" and "B", texts gives "A B " and trim leaves "A B".
		return texts(lv.getAdapter().getView(i, null, lv)).trim();
	}

	static String texts(View v) {
		// CheckBox and Button are TextView subclasses, so their labels are collected too; views
		// that are neither TextView nor ViewGroup add nothing.
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Depth-first, so the joined texts follow the layout order of the row.
				b.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}

	/** Picks item i of the dialog's list (an item menu or a single-choice list). */
	static void pick(int i) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Built-in AlertDialogs expose their own list; the app's custom list dialogs use
		// R.id.listview instead.
		ListView lv = d instanceof AlertDialog ? ((AlertDialog) d).getListView() : d.findViewById(R.id.listview);
		lv.performItemClick(null, i, i);
	}

	/** Long-presses a list row and picks "删除". */
	static void delete(ListView lv, int i) throws Exception {
		// The long-press listener is called directly with a null view; item 0 of the menu it opens
		// is the delete entry.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, i, i);
		pick(0);
		settle();
	}

	/** Picks another terminal in the side menu and comes back to the Terminal tab. */
	void switchTo(int index) throws Exception {
		click(home, R.id.rl_moreMsg);
		// Idling the main looper runs the delayed tasks that open the side menu before its list is
		// clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		((ListView) home.findViewById(R.id.home_tab_list)).performItemClick(null, index, index);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// The Terminal tab is reselected and settled so set shows the newly chosen terminal's
		// data.
		home.getTabHost().setCurrentTab(1);
		settle();
	}

	static Map<String, String> rec(String table, String key, String value) {
		// The returned map is the stored record itself: tests put into it to preset or restore
		// server data, for example notificationSwitches before opening the tab.
		return server.store.find(table, key, value);
	}

	static int badge() {
		// Saving a terminal setting is expected to raise this badge to 1, as the save tests
		// assert.
		return AppContext.getInstance().getBadge();
	}

	/** Opens a list screen's form: "+" for row < 0, else the row's editor. */
	static Activity form(Activity list, int row) throws Exception {
		if (row < 0) {
			click(list, R.id.iv_topbar_add);
		} else {
			list(list).performItemClick(null, row, row);
		}
		// Both ways start a form activity, which next returns.
		return next(list);
	}

	/** Sets a time row of a form through its picker. */
	static void time(Activity f, int rowId, int h, int m) {
		// Each wheel's item index equals the hour or minute, so time(f, id, 6, 30) stores "06:30",
		// as the alarm test shows.
		click(f, rowId);
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.hour)).setCurrentItem(h);
		((WheelView) d.findViewById(R.id.mins)).setCurrentItem(m);
		d.findViewById(R.id.btn_yes).performClick();
	}

	/** Submits a form and hands its result back to the list. */
	static void submit(Activity list, Activity f) throws Exception {
		clickText(f, "提交");
		// The form closes itself only after the server answers; returnResult then delivers its
		// result so the list reloads, and settle waits for that reload.
		waitFor(f::isFinishing);
		returnResult(list, f);
		settle();
	}

	/** Taps the on/off switch of a list row. */
	static void toggle(ListView lv, int i) throws Exception {
		// Works on a freshly built row rather than the one on screen, relying on the adapter
		// having attached its switch listener to that new view; only direct children of the row
		// are searched.
		ViewGroup row = (ViewGroup) lv.getAdapter().getView(i, null, lv);
		for (int k = 0; k < row.getChildCount(); k++) {
			if (row.getChildAt(k) instanceof CheckBox) {
				row.getChildAt(k).performClick();
			}
		}
		settle();
	}

	/** The newest record of a kind for terminal 3001. */
	static Map<String, String> last(String kind) {
		// Assumes the store keeps records in insertion order, so the last match is the one just
		// added. An empty result throws IndexOutOfBoundsException.
		List<Map<String, String>> l = server.store.where(kind, "tid", "3001");
		return l.get(l.size() - 1);
	}

	/** Opens a list tile and checks it shows the stand-in's records of that kind. */
	ListView listOf(String tile, String kind) throws Exception {
		terminalTab();
		ListView lv = list(tile(tile));
		// The list must show exactly the store's records of that kind for terminal 3001.
		assertEquals(server.store.where(kind, "tid", "3001").size(), lv.getCount());
		return lv;
	}

	/** The first shown view with that id. */
	static View shown(View v, int id) {
		// A plain findViewById can return a hidden view when the map screen holds several views
		// with one id; this depth-first search returns only a shown one, or null.
		if (v.getId() == id && v.isShown()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = shown(((ViewGroup) v).getChildAt(i), id);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Logs in and turns the map tab to its fence mode; returns the map screen. */
	Activity fences() throws Exception {
		home = loginAs("13800000001", "123456");
		// After login the map tab is current, so no tab switch is needed here.
		Activity map = home.getCurrentActivity();
		settle();
		// The fence control switches the map screen into fence mode and loads the fence list.
		click(map, R.id.map_main_linerlayout_fence);
		settle();
		return map;
	}

	static ListView fenceList(Activity map) {
		return (ListView) shown(map.getWindow().getDecorView(), R.id.listView);
	}

	@Test
	public void statusShowsTheCurrentCard() throws Exception {
		terminalTab();
		// The status line is filled asynchronously, so the test waits until it has text before
		// asserting on it.
		waitFor(() -> text(set, R.id.kaoqinState).length() > 0);
		assertEquals("李小明", text(set, R.id.tv_tname));
		// The signal and power icons are checked by the drawable resource they were created from.
		assertEquals(R.drawable.s4, shadowOf(((ImageView) set.findViewById(R.id.img_signal)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.b4, shadowOf(((ImageView) set.findViewById(R.id.img_power)).getDrawable()).getCreatedFromResId());
		assertEquals("到校正常", text(set, R.id.kaoqinState));
		assertEquals(set.getResources().getColor(R.color.green), ((TextView) set.findViewById(R.id.kaoqinState)).getCurrentTextColor());
	}

	@Test
	public void syncSendsTheSettingsAndPollsUntilDone() throws Exception {
		terminalTab();
		clickText(set, "同步");
		// Confirming in the dialog sends the settings by SMS, which must start with "#CT", and
		// marks the terminal with sync_dt until the sync completes.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发送");
		waitFor(() -> set.findViewById(R.id.rl_act_check_ing).isShown());
		assertTrue(rec("terminal", "id", "3001").containsKey("sync_dt"));
		assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().startsWith("#CT"));
		// Advancing eight seconds lets the screen's polling run until the server reports the sync
		// as done and sync_dt is gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		waitFor(() -> set.findViewById(R.id.rl_act_hint).isShown());
		assertFalse(set.findViewById(R.id.rl_act_check_ing).isShown());
		assertFalse(rec("terminal", "id", "3001").containsKey("sync_dt"));
		assertEquals("同步成功", ShadowToast.getTextOfLatestToast());
		// A second tap only reports in a dialog that syncing is already complete.
		clickText(set, "同步");
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString().contains("目前同步完成"));
	}

	@Test
	public void attendanceRecordsAreListed() throws Exception {
		terminalTab();
		click(set, R.id.ll_checkNote);
		Activity a = next(set);
		settle();
		assertEquals(server.store.where("attend", "tid", "3001").size(), list(a).getCount());
		assertTrue(row(list(a), 0).contains("到校"));
	}

	@Test
	public void attendanceReloadsAfterAFailure() throws Exception {
		terminalTab();
		// Binding port 0 reserves a free port, and closing it leaves nothing listening there;
		// pointing http.proxyPort at it makes the screen's request fail so the reload view
		// appears.
		ServerSocket s = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		s.close();
		click(set, R.id.ll_checkNote);
		Activity a = next(set);
		settle();
		assertTrue(a.findViewById(R.id.error_reload).isShown());
		// Restoring the real server port lets the reload button succeed.
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		click(a, R.id.btn_reload_button);
		settle();
		assertEquals(server.store.where("attend", "tid", "3001").size(), list(a).getCount());
		// The attendance screen is read-only: neither the add nor the submit button may show.
		assertFalse(a.findViewById(R.id.iv_topbar_add).isShown() || a.findViewById(R.id.iv_topbar_submit).isShown());
	}

	@Test
	public void homeworkIsListedAndTheLongPressedOneDeleted() throws Exception {
		Map<String, String> first = server.store.add("homework", "content", "背诵古诗", "class_id", "401", "class_name", "一年级(1)班",
				"created_by", "2001", "cby_name", "王老师", "cby_face_img", "", "type", "3", "created_time", "2030-01-01 08:00:00");
		Map<String, String> second = server.store.add("homework", "content", "口算练习", "class_id", "401", "class_name", "一年级(1)班",
				"created_by", "2001", "cby_name", "王老师", "cby_face_img", "", "type", "3", "created_time", "2030-01-01 07:00:00");
		terminalTab();
		click(set, R.id.ll_schoolWork);
		Activity a = next(set);
		settle();
		ListView lv = a.findViewById(R.id.message_voice_chat_list);
		// Rows are ordered newest first, so the 08:00 homework comes before the 07:00 one.
		assertTrue(row(lv, 0).contains("背诵古诗"));
		assertTrue(row(lv, 1).contains("口算练习"));
		delete(lv, 1);
		// Deleting row 1 removes only the second record; the first must stay unchanged and remain
		// at row 0.
		assertNull(server.store.find("homework", second.get("id")));
		assertEquals(first, server.store.find("homework", first.get("id")));
		assertTrue(row(lv, 0).contains("背诵古诗"));
		server.store.table("homework").remove(first);
	}

	@Test
	public void homeworkRowsScrolledUpKeepTheirOwnDateHeader() throws Exception {
		// Two of the three times fall on the same day, so the list holds two date groups to check.
		String[] times = {"2029-12-31 08:00:00", "2029-12-30 09:00:00", "2029-12-30 08:00:00"};
		List<Map<String, String>> added = new ArrayList<>();
		for (String t : times) added.add(server.store.add("homework", "content", "作业" + t, "class_id", "401", "class_name", "一年级(1)班",
				"created_by", "2001", "cby_name", "王老师", "cby_face_img", "", "type", "3", "created_time", t));
		terminalTab();
		click(set, R.id.ll_schoolWork);
		Activity a = next(set);
		settle();
		// The header check is left to NoticeTest, given the list and the id of each row's time
		// header.
		NoticeTest.headersUpward(a.findViewById(R.id.message_voice_chat_list), R.id.item_team_msg_time);
		server.store.table("homework").removeAll(added);
	}

	/** Opens the child's profile from the header, as loaded from terminal_info. */
	Activity profile() throws Exception {
		((View) set.findViewById(R.id.tv_tname).getParent().getParent()).performClick();
		// The profile loads after a short delay, so the looper is idled before settling.
		Activity info = next(set);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		settle();
		return info;
	}

	@Test
	public void profileShowsDetailsAndSavesTheNickname() throws Exception {
		terminalTab();
		Activity info = profile();
		assertEquals("860000003001", text(info, R.id.more_baby_info_meid));
		assertEquals("一年级(1)班", text(info, R.id.more_baby_info_class_name));
		((View) info.findViewById(R.id.more_baby_info_name).getParent()).performClick();
		Activity nick = next(info);
		type(nick, R.id.pop_edittext1, "小明明");
		click(nick, R.id.btn_yes);
		// The nickname screen's result is handed to the profile; the name only reaches the server
		// when the profile is saved.
		returnResult(info, nick);
		clickText(info, "保存");
		waitFor(info::isFinishing);
		returnResult(set, info);
		assertEquals("小明明", text(set, R.id.tv_tname));
		// put returns the previous value, so one line both checks the saved nickname and restores
		// the original name for the other tests.
		assertEquals("小明明", rec("terminal", "id", "3001").put("name", "李小明"));
	}

	@Test
	public void faceIsUploadedAndShownFromTheStandIn() throws Exception {
		terminalTab();
		Activity info = profile();
		((View) info.findViewById(R.id.more_baby_info_icon).getParent()).performClick();
		// Item 0 of the photo menu picks an image from the gallery, which the test answers with a
		// content Uri.
		pick(0);
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		// the crop app writes the picture where it was asked to and returns it
		File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap bm = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
		try (FileOutputStream o = new FileOutputStream(out)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// The file size is kept so the uploaded bytes can be compared with what the crop step
		// wrote.
		long size = out.length();
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bm));
		clickText(info, "保存");
		waitFor(info::isFinishing);
		Map<String, String> t = rec("terminal", "id", "3001");
		// put resets face_img for the other tests and returns the uploaded path, which must sit
		// under the upload folder and match the written file's length.
		String face = t.put("face_img", "");
		assertTrue(face.startsWith("public/assets/upload/"));
		assertEquals(size, server.store.files.get(face).length);
		returnResult(set, info);
		ImageView iv = set.findViewById(R.id.iv_useface);
		// The face view is tagged with its image URL; the drawable must no longer be the default
		// face once the download finishes.
		waitFor(() -> ("http://203.0.113.10:8000/" + face).equals(iv.getTag()) && shadowOf(iv.getDrawable()).getCreatedFromResId() != R.drawable.default_userface);
	}

	@Test
	public void familyKeysAreLoadedAndSaved() throws Exception {
		terminalTab();
		Activity a = tile("号码设置");
		// keynum is a comma-separated list whose first entry fills the first phone field.
		assertEquals(rec("terminal", "id", "3001").get("keynum").split(",")[0], text(a, R.id.et_phone1));
		type(a, R.id.et_phone2, "13900000002");
		type(a, R.id.et_key_sos, "13800000009");
		clickText(a, "提交");
		waitFor(a::isFinishing);
		// The four key slots are saved as one string: the first two are filled and the empty ones
		// stay as blank entries, giving "a,b,,". The SOS number is saved separately in keysos.
		assertEquals("13800000001,13900000002,,", rec("terminal", "id", "3001").get("keynum"));
		assertEquals("13800000009", rec("terminal", "id", "3001").get("keysos"));
		assertEquals(1, badge());
	}

	@Test
	public void contactsOfATypeTwoCardAfterSwitching() throws Exception {
		terminalTab();
		// Index 1 of the side menu is the second terminal, 3002, whose late status shows in red.
		switchTo(1);
		assertEquals("李小红", text(set, R.id.tv_tname));
		waitFor(() -> text(set, R.id.kaoqinState).equals("到校迟到"));
		assertEquals(set.getResources().getColor(R.color.red), ((TextView) set.findViewById(R.id.kaoqinState)).getCurrentTextColor());
		Activity a = tile("号码设置");
		// For this terminal the same tile opens a contact list screen instead of the key form.
		assertEquals("CardContactActivity", a.getClass().getSimpleName());
		assertEquals(rec("terminal", "id", "3002").get("keysos"), text(a, R.id.tv_key_sos));
		ListView lv = list(a);
		int n = lv.getCount();
		assertEquals(server.store.where("contact", "tid", "3002").size(), n);
		click(a, R.id.iv_topbar_add);
		Activity add = next(a);
		type(add, R.id.pop_edittext2, "13800000003");
		click(add, R.id.btn_yes);
		// The add dialog stays open while the nickname is empty.
		assertFalse("an empty nickname is refused", add.isFinishing());
		type(add, R.id.pop_edittext1, "奶奶");
		click(add, R.id.btn_yes);
		returnResult(a, add);
		settle();
		// The new contact appears as the last row, at index n, showing its name and number.
		assertTrue(row(lv, n).contains("奶奶 13800000003"));
		assertEquals("13800000003", rec("contact", "name", "奶奶").get("number"));
		delete(lv, n);
		assertNull(rec("contact", "name", "奶奶"));
		// After the delete the list is back to its starting size.
		assertEquals(n, lv.getCount());
		assertEquals(1, badge());
		click(a, R.id.sos_changed);
		Activity sos = next(a);
		type(sos, R.id.pop_edittext1, "13800000005");
		click(sos, R.id.btn_yes);
		returnResult(a, sos);
		settle();
		assertEquals("13800000005", rec("terminal", "id", "3002").get("keysos"));
	}

	@Test
	public void sosKeyIsSetFromTheKeysScreen() throws Exception {
		terminalTab();
		// Started directly rather than from a tile; terminalTab runs first only so a parent is
		// logged in.
		Activity keys = start(CardKeysSetActivity.class, new Intent(app(), CardKeysSetActivity.class));
		click(keys, R.id.ll_sos_key);
		Activity a = next(keys);
		settle();
		assertEquals(rec("terminal", "id", "3001").get("keysos"), text(a, R.id.et_key_sos));
		type(a, R.id.et_key_sos, "13800000007");
		clickText(a, "提交");
		waitFor(a::isFinishing);
		assertEquals("13800000007", rec("terminal", "id", "3001").get("keysos"));
		assertEquals(1, badge());
	}

	@Test
	public void listenInAsksTheCardToCallBack() throws Exception {
		terminalTab();
		Activity a = tile("亲情倾听");
		click(a, R.id.ll_monitor_min);
		// Item 4 of the duration list is stored as time "10", as asserted below.
		pick(4);
		type(a, R.id.et_call_num, "13800000001");
		clickText(a, "提交");
		waitFor(a::isFinishing);
		assertEquals("请等待电话呼入!", ShadowToast.getTextOfLatestToast());
		Map<String, String> c = rec("call", "cmd", "call_silent");
		assertEquals("10", c.get("time"));
		assertEquals("13800000001", c.get("num"));
		// The call record is removed so later lookups by cmd find only their own record.
		server.store.table("call").remove(c);
	}

	@Test
	public void theCardIsToldToCallANumber() throws Exception {
		terminalTab();
		Activity a = tile("指定通话");
		type(a, R.id.et_call_num, "13900000001");
		clickText(a, "提交");
		waitFor(a::isFinishing);
		Map<String, String> c = rec("call", "cmd", "call_dail");
		assertEquals("13900000001", c.get("num"));
		server.store.table("call").remove(c);
	}

	@Test
	public void notificationSwitchesAreSavedEachToItsOwnSetting() throws Exception {
		Map<String, String> t = rec("terminal", "id", "3001");
		// The record is changed before the tab opens so the screen loads these opposite starting
		// states.
		t.put("notipl", "1");
		t.put("notioo", "0");
		terminalTab();
		Activity a = tile("通知提醒");
		assertTrue(((CheckBox) a.findViewById(R.id.cb_check_low_power)).isChecked());
		assertFalse(((CheckBox) a.findViewById(R.id.cb_check_onoff)).isChecked());
		// Clicking each row flips its checkbox; the asserts then prove each flag is saved under
		// its own key rather than swapped.
		click(a, R.id.ll_onoff);
		click(a, R.id.ll_low_power);
		clickText(a, "提交");
		waitFor(a::isFinishing);
		assertEquals("1", t.get("notioo"));
		assertEquals("0", t.get("notipl"));
		assertEquals(1, badge());
	}

	@Test
	public void alarmsAreAddedEditedSwitchedAndDeleted() throws Exception {
		ListView lv = listOf("闹钟", "alarm");
		// The list's context is its activity, which form and submit need.
		Activity a = (Activity) lv.getContext();
		int n = lv.getCount();
		Activity f = form(a, -1);
		time(f, R.id.ll_begin_time, 6, 30);
		// The new form starts with all seven days set; clicking day 6 clears it, leaving week
		// "123457".
		click(f, R.id.cb_day6);
		submit(a, f);
		Map<String, String> r = last("alarm");
		assertEquals("06:30", r.get("time"));
		assertEquals("123457", r.get("week"));
		assertTrue(row(lv, n).contains("06:30"));
		// r is the stored record itself, so the edit is visible through it without fetching the
		// record again.
		f = form(a, n);
		time(f, R.id.ll_begin_time, 7, 5);
		submit(a, f);
		assertEquals("07:05", r.get("time"));
		assertTrue(row(lv, n).contains("07:05"));
		// A new alarm starts switched on; the toggle turns its status to "0".
		toggle(lv, n);
		assertEquals("0", r.get("status"));
		delete(lv, n);
		assertFalse(server.store.table("alarm").contains(r));
		assertEquals(n, lv.getCount());
		assertEquals(1, badge());
	}

	@Test
	public void disturbPeriodsAreAddedEditedSwitchedAndDeleted() throws Exception {
		ListView lv = listOf("免扰时段", "disturb");
		Activity a = (Activity) lv.getContext();
		int n = lv.getCount();
		Activity f = form(a, -1);
		time(f, R.id.ll_begin_time, 12, 0);
		// An end before the start is refused with a toast, and the form stays open.
		time(f, R.id.ll_end_time, 11, 0);
		clickText(f, "提交");
		assertEquals("结束时间应该比开始时间后", ShadowToast.getTextOfLatestToast());
		assertFalse(f.isFinishing());
		time(f, R.id.ll_end_time, 13, 30);
		submit(a, f);
		Map<String, String> r = last("disturb");
		assertEquals("12:00-13:30", r.get("stime") + "-" + r.get("etime"));
		f = form(a, n);
		time(f, R.id.ll_end_time, 14, 0);
		submit(a, f);
		assertEquals("14:00", r.get("etime"));
		// The row joins the stored stime and etime with "~".
		assertTrue(row(lv, n).contains("12:00~14:00"));
		toggle(lv, n);
		assertEquals("0", r.get("status"));
		delete(lv, n);
		assertFalse(server.store.table("disturb").contains(r));
		assertEquals(1, badge());
	}

	@Test
	public void reportSchedulesAreAddedEditedSwitchedAndDeleted() throws Exception {
		ListView lv = listOf("定位设置", "locreport");
		Activity a = (Activity) lv.getContext();
		int n = lv.getCount();
		Activity f = form(a, -1);
		time(f, R.id.ll_begin_time, 7, 0);
		time(f, R.id.ll_end_time, 17, 0);
		click(f, R.id.ll_space_time);
		// Item 2 of the interval list is stored as 15 minutes; item 4 below is stored as 30.
		pick(2);
		submit(a, f);
		Map<String, String> r = last("locreport");
		assertEquals("07:00 17:00 15", r.get("stime") + " " + r.get("etime") + " " + r.get("itime"));
		f = form(a, n);
		click(f, R.id.ll_space_time);
		pick(4);
		submit(a, f);
		assertEquals("30", r.get("itime"));
		assertTrue(row(lv, n).contains("间隔:30分钟"));
		toggle(lv, n);
		assertEquals("0", r.get("status"));
		delete(lv, n);
		assertFalse(server.store.table("locreport").contains(r));
		assertEquals(1, badge());
	}

	@Test
	public void allowedCallersAreAddedSwitchedAndDeleted() throws Exception {
		ListView lv = listOf("允许来电", "dails");
		Activity a = (Activity) lv.getContext();
		int n = lv.getCount();
		Activity f = form(a, -1);
		type(f, R.id.pop_edittext1, "13700000009");
		// This form is a dialog-style screen with a confirm button; its result is handed back
		// without waiting for it to finish.
		click(f, R.id.btn_yes);
		returnResult(a, f);
		settle();
		Map<String, String> r = last("dails");
		assertEquals("13700000009", r.get("number"));
		assertTrue(row(lv, n).contains("13700000009"));
		toggle(lv, n);
		assertEquals("0", r.get("status"));
		delete(lv, n);
		assertFalse(server.store.table("dails").contains(r));
		assertEquals(n, lv.getCount());
		assertEquals(1, badge());
	}

	@Test
	public void fenceIsAddedFromTheMapWithAlarmContacts() throws Exception {
		Activity map = fences();
		int n = fenceList(map).getCount();
		shown(map.getWindow().getDecorView(), R.id.iv_topbar_add).performClick();
		Activity pick = next(map);
		((MapView) pick.findViewById(R.id.map)).getMap().performMapClick(new LatLng(22.55, 113.9));
		clickText(pick, "下一步");
		Activity a = next(pick);
		settle();
		type(a, R.id.et_fence_name, "公园");
		click(a, R.id.btn_next);
		settle();
		Map<String, String> f = last("fence");
		// A new fence gets range 800 and type 0 unless changed on this screen.
		assertEquals("公园 22.55 113.9 800 0", f.get("name") + " " + f.get("latitude") + " " + f.get("longitude") + " " + f.get("rang") + " " + f.get("type"));
		click(a, R.id.iv_topbar_add);
		Activity num = next(a);
		type(num, R.id.pop_edittext1, "13700000008");
		click(num, R.id.btn_yes);
		returnResult(a, num);
		settle();
		Map<String, String> c = last("fencecontact");
		// The alarm contact is linked to the new fence through fid.
		assertEquals(f.get("id") + " 13700000008", c.get("fid") + " " + c.get("number"));
		ListView cl = list(a);
		assertTrue(row(cl, 0).contains("13700000008"));
		cl.performItemClick(null, 0, 0);
		// Tapping a contact row opens a menu whose item 0 deletes it.
		pick(0);
		settle();
		assertFalse(server.store.table("fencecontact").contains(c));
		assertEquals(0, cl.getCount());
		click(a, R.id.iv_topbar_back);
		// The back button finishes the fence screen, and its result goes back through the map
		// picker to the map so the fence list reloads.
		returnResult(pick, a);
		returnResult(map, pick);
		settle();
		assertTrue(row(fenceList(map), n).contains("公园"));
		server.store.table("fence").remove(f);
	}

	@Test
	public void fenceIsEditedFromTheMapKeepingItsReportPeriod() throws Exception {
		// Report id 12 shares the leading digit of report_id "1"; the check on 09:00-12:00 shows
		// that the period of id 1, not 12, is the one loaded.
		Map<String, String> one = server.store.add("locreport", "id", "1", "tid", "3001", "week", "67", "stime", "09:00", "etime", "12:00", "itime", "20", "status", "1");
		Map<String, String> twelve = server.store.add("locreport", "id", "12", "tid", "3001", "week", "67", "stime", "13:00", "etime", "16:00", "itime", "30", "status", "1");
		Map<String, String> f = server.store.add("fence", "tid", "3001", "name", "图书馆", "type", "0", "latitude", "22.56", "longitude", "113.9",
				"rang", "600", "report_id", "1", "status", "1");
		Activity map = fences();
		ListView fl = fenceList(map);
		// The fence just added is the last row of the list.
		int i = fl.getCount() - 1;
		fl.getOnItemLongClickListener().onItemLongClick(fl, null, i, i);
		// Item 1 of the long-press menu opens the fence editor.
		pick(1);
		Activity a = next(map);
		settle();
		assertEquals("图书馆", text(a, R.id.name_change));
		assertTrue(text(a, R.id.time_change).startsWith("09:00-12:00"));
		type(a, R.id.name_change, "新图书馆");
		// Choosing the leave alarm stores type 1, while report_id must stay "1".
		click(a, R.id.rb_out_alarm);
		click(a, R.id.btn_next);
		waitFor(a::isFinishing);
		assertEquals("新图书馆 1 1", f.get("name") + " " + f.get("type") + " " + f.get("report_id"));
		returnResult(map, a);
		settle();
		assertTrue(row(fl, i).contains("新图书馆"));
		server.store.table("fence").remove(f);
		server.store.table("locreport").removeAll(Arrays.asList(one, twelve));
	}

	@Test
	public void syncButtonFollowsTheSwitchedTerminalsType() throws Exception {
		// A type 0 terminal is moved to the front of the table so it becomes the first terminal
		// after login.
		Map<String, String> machine = server.store.add("terminal", "uid", "1001", "name", "考勤机", "type", "0", "number", "13700000010",
				"face_img", "", "locset_type", "0", "signl", "0", "power", "0", "visited_time", "");
		List<Map<String, String>> terminals = server.store.table("terminal");
		terminals.remove(machine);
		terminals.add(0, machine);
		try {
			terminalTab();
			// A type 0 terminal shows no sync button.
			assertNull(findText(set.getWindow().getDecorView(), "同步"));
			switchTo(1);
			assertEquals("李小明", text(set, R.id.tv_tname));
			// After switching to the card terminal, its sync button is present and can be clicked.
			clickText(set, "同步");
		} finally {
			// Runs even if an assertion fails, so the extra terminal never leaks into other tests.
			terminals.remove(machine);
		}
	}

	@Test
	public void callLogAndContinuousLocationOpen() throws Exception {
		terminalTab();
		click(set, R.id.ll_callDitail);
		// Each row starts its own screen, read through next(set); the continuous-location screen
		// must at least show a title.
		assertEquals("终端详情", text(next(set), R.id.tv_pathName));
		click(set, R.id.ll_continuLocation);
		assertTrue(text(next(set), R.id.tv_pathName).length() > 0);
	}
}
