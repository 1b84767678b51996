/*
 * Tests the teacher's school-apps tab: the sent-notice list with totals, filters and refresh,
 * sending notices and homework, class and student lists, the attendance pie, and pushed notices.
 * List handling comes from MessagesTest (list, find, row, tap, textOf, pull, badge), and
 * date-header and picture checks come from NoticeTest. Fixtures added to the shared server.store
 * are guarded by existence checks, so tests in one run can call them again without duplicating
 * rows. pickClasses and tapPie carry out the multi-step gestures; field reads PinChart's private
 * geometry by reflection.
 */
package com.brabezo.eschool.logic.system.schools;

import static com.brabezo.eschool.logic.msg.MessagesTest.badge;
import static com.brabezo.eschool.logic.msg.MessagesTest.find;
import static com.brabezo.eschool.logic.msg.MessagesTest.list;
import static com.brabezo.eschool.logic.msg.MessagesTest.pull;
import static com.brabezo.eschool.logic.msg.MessagesTest.row;
import static com.brabezo.eschool.logic.msg.MessagesTest.tap;
import static com.brabezo.eschool.logic.msg.MessagesTest.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.android.pushservice.PushManager;
import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppTest;
import com.brabezo.eschool.logic.msg.MessagesTest;
import com.brabezo.eschool.logic.notice.NoticeInfoActivity;
import com.brabezo.eschool.logic.notice.NoticeTest;
import com.brabezo.eschool.logic.school.homework.HomeWorkListActivity;
import com.brabezo.eschool.logic.system.HomeTabActivity;
import com.brabezo.eschool.logic.system.schools.apply.ApplyClassesCheckActivity;
import com.brabezo.eschool.logic.system.schools.apply.ApplyInformActivity;
import com.brabezo.eschool.logic.system.schools.apply.ApplyMyClasssesActivity;
import com.brabezo.eschool.logic.system.schools.apply.InformSendActivity;
import com.brabezo.eschool.logic.system.schools.apply.InformSendClassesActivity;
import com.brabezo.eschool.logic.system.schools.apply.InformSendNameActivity;
import com.brabezo.eschool.logic.system.schools.apply.MyClasssesCheckActivity;
import com.brabezo.eschool.logic.system.schools.apply.MyClasssesDetaillActivity;
import com.brabezo.eschool.logic.system.schools.common.PinChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class SchoolApplyTest extends AppTest {
	/**
	 * Runs before every test, ahead of any login or service start.
	 */
	@Before
	public void unbindPush() {
		PushManager.stopWork(null);
	}

	/**
	 * The teacher's home tab shows the school-apps screen, so the current activity is cast to it.
	 */
	static SchoolApplyActivity apply(HomeTabActivity home) {
		return (SchoolApplyActivity) home.getCurrentActivity();
	}

	/**
	 * Opens the sent notices and waits until at least one row has loaded.
	 */
	static ApplyInformActivity sentNotices(HomeTabActivity home) throws Exception {
		click(apply(home), R.id.inform);
		ApplyInformActivity inform = next(apply(home));
		waitFor(() -> list(inform).getAdapter().getCount() > 0);
		return inform;
	}

	/** Ticks the named classes in the picker that `send` opens, and confirms. */
	static void pickClasses(InformSendActivity send, String... names) throws Exception {
		click(send, R.id.sender_to);
		InformSendClassesActivity pick = next(send);
		ListView lv = pick.findViewById(R.id.classes_choose_list);
		waitFor(() -> lv.getAdapter().getCount() > 0);
		// For each name the row index is looked up by class name, and that row's checkbox is
		// ticked.
		for (String n : names) row(lv, find(lv, R.id.classes_name, n)).findViewById(R.id.classes_check_cb).performClick();
		click(pick, R.id.iv_topbar_submit);
		// Delivers the picker's result to the send screen, which fills in the chosen classes.
		returnResult(send, pick);
	}

	/** A class of the teacher's own: two students on time today, one late, one not arrived. */
	static void myClass() {
		// Returns early if class 409 exists, so the seeded students and attendance are added once
		// per run.
		if (server.store.find("class", "409") != null) return;
		server.store.add("class", "id", "409", "name", "三年级(2)班", "teacher", "2001", "teach", "数学", "master_flag", "1");
		// Each entry is id, name and status; the empty status adds no attend row, which makes 3904
		// "not arrived".
		String[][] st = {{"3901", "周一", "attend_normal"}, {"3902", "吴二", "attend_normal"}, {"3903", "郑三", "attend_later"}, {"3904", "王四", ""}};
		for (String[] s : st) {
			server.store.add("terminal", "id", s[0], "uid", "", "name", s[1], "class_id", "409", "number", "", "type", "1");
			if (!s[2].isEmpty()) server.store.add("attend", "tid", s[0], "created_time", Store.now(), "statuscode", s[2]);
		}
	}

	/**
	 * The list must hold every notice by teacher 2001 with class totals. Refresh must not add
	 * rows, and the filters split fully confirmed notices from the rest.
	 */
	@Test
	public void sentNoticesShowTotalsFilterAndRefreshWithoutRepeats() throws Exception {
		// 一条已全部确认的通知：所发班级唯一的学生，其家长已读
		if (server.store.find("notice", "title", "已读的通知") == null) {
			// Class 408 has one student, and its parent 1009 is already a reader, so this notice
			// counts as fully confirmed.
			server.store.add("terminal", "id", "3801", "uid", "1009", "name", "冯八", "class_id", "408", "number", "", "type", "1");
			server.api.notice("2001", "408", "已读的通知").put("readers", "1009");
		}
		ApplyInformActivity inform = sentNotices(loginAs("13900000001", "123456"));
		ListView lv = list(inform);
		int n = server.store.where("notice", "created_by", "2001").size();
		assertEquals(n, lv.getAdapter().getCount());
		View spring = row(lv, find(lv, R.id.tv_notice_title, "春游通知"));
		// The total is the number of terminals in class 401, followed by a comma.
		assertEquals("总人数" + server.store.where("terminal", "class_id", "401").size() + ",", textOf(spring, R.id.tv_notice_sum_student));
		assertTrue(textOf(spring, R.id.tv_notice_checked_student).startsWith("已确认"));

		SwipeRefreshLayout srl = inform.findViewById(R.id.message_voice_chat_swipe);
		// A pull-to-refresh must leave the count unchanged, meaning no row is added twice.
		pull(srl);
		waitFor(() -> !srl.isRefreshing());
		assertEquals(n, lv.getAdapter().getCount());
		// 已确认：已全部确认的；未确认：其余（没有家长的学生不会确认）
		inform.findViewById(R.id.rb_check2).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("已读的通知", textOf(row(lv, 0), R.id.tv_notice_title));
		inform.findViewById(R.id.rb_check3).performClick();
		waitFor(() -> lv.getAdapter().getCount() == n - 1);
		assertEquals(-1, find(lv, R.id.tv_notice_title, "已读的通知"));

		tap(lv, R.id.tv_notice_title, "春游通知");
		assertEquals(NoticeInfoActivity.class, next(inform).getClass());
	}

	@Test
	public void sendNoticeRefusesMissingPartsThenReachesListAndParents() throws Exception {
		ApplyInformActivity inform = sentNotices(loginAs("13900000001", "123456"));
		click(inform, R.id.iv_topbar_add);
		InformSendActivity send = next(inform);
		click(send, R.id.sender_name);
		assertEquals(InformSendNameActivity.class, next(send).getClass());
		int notices = server.store.table("notice").size();
		type(send, R.id.inform_edit, "周三下午开家长会");
		click(send, R.id.iv_topbar_submit);
		// The missing class is checked first, while the content is already filled in.
		assertTrue(ShadowToast.showedToast("班级不能为空"));
		pickClasses(send, "一年级(1)班");
		assertEquals("一年级(1)班", text(send, R.id.choose_classes));
		type(send, R.id.inform_edit, "");
		click(send, R.id.iv_topbar_submit);
		assertEquals("内容不能为空!", ((EditText) send.findViewById(R.id.inform_edit)).getError().toString());
		// Builds a string of 501 copies of one character, one over the limit.
		type(send, R.id.inform_edit, new String(new char[501]).replace('\0', '字'));
		click(send, R.id.iv_topbar_submit);
		assertTrue(ShadowToast.showedToast("发送内容不大于500字"));
		assertEquals(notices, server.store.table("notice").size());

		type(send, R.id.inform_edit, "周三下午开家长会");
		click(send, R.id.iv_topbar_submit);
		waitFor(() -> send.isFinishing());
		Map<String, String> sent = server.store.find("notice", "content", "周三下午开家长会");
		// Class 一年级(1)班 is stored as cids "401", and theme 501 takes the content as its last
		// message.
		assertEquals("401", sent.get("cids"));
		assertEquals("周三下午开家长会", server.store.find("theme", "501").get("last_content"));
		returnResult(inform, send);
		waitFor(() -> find(list(inform), R.id.tv_notice_title, "周三下午开家长会") >= 0);
	}

	@Test
	public void sendHomeworkShowsInTheList() throws Exception {
		HomeTabActivity home = loginAs("13900000001", "123456");
		click(apply(home), R.id.send_homework);
		HomeWorkListActivity homework = next(apply(home));
		click(homework, R.id.iv_topbar_add);
		InformSendActivity send = next(homework);
		assertEquals("发送作业", text(send, R.id.tv_pathName));
		pickClasses(send, "一年级(1)班", "二年级(3)班");
		type(send, R.id.inform_edit, "背诵第三课");
		click(send, R.id.iv_topbar_submit);
		waitFor(() -> send.isFinishing());
		assertEquals(2, server.store.where("homework", "content", "背诵第三课").size());
		assertEquals("402", server.store.where("homework", "content", "背诵第三课").get(1).get("class_id"));
		returnResult(homework, send);
		waitFor(() -> find(list(homework), R.id.home_work_content, "背诵第三课") >= 0);
		// 家长（孩子在一年级(1)班）的作业列表也有它
		HomeTabActivity parent = loginAs("13800000001", "123456");
		parent.getTabHost().setCurrentTab(1);
		click(parent.getCurrentActivity(), R.id.ll_schoolWork);
		HomeWorkListActivity parents = next(parent.getCurrentActivity());
		waitFor(() -> find(list(parents), R.id.home_work_content, "背诵第三课") >= 0);
	}

	@Test
	public void myClassesAndTheirStudents() throws Exception {
		myClass();
		HomeTabActivity home = loginAs("13900000001", "123456");
		click(apply(home), R.id.my_classes);
		ApplyMyClasssesActivity classes = next(apply(home));
		ListView lv = classes.findViewById(R.id.classes_detail_list);
		waitFor(() -> find(lv, R.id.classes_name, "三年级(2)班") >= 0);
		assertEquals("共4人", textOf(row(lv, find(lv, R.id.classes_name, "三年级(2)班")), R.id.classes_number));
		tap(lv, R.id.classes_name, "三年级(2)班");
		MyClasssesDetaillActivity students = next(classes);
		ListView sl = students.findViewById(R.id.classes_detail_list);
		waitFor(() -> sl.getAdapter().getCount() == 4);
		assertEquals("迟到", textOf(row(sl, find(sl, R.id.student_name, "郑三")), R.id.student_phone));
		assertEquals("3904", textOf(row(sl, find(sl, R.id.student_name, "王四")), R.id.student_id));
	}

	/**
	 * Reads a private int field of the chart by reflection.
	 */
	static int field(PinChart c, String name) throws Exception {
		Field f = PinChart.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(c);
	}

	/** Taps the pie at `deg` degrees (clockwise from three o'clock), half a radius out. */
	static void tapPie(PinChart c, double deg) throws Exception {
		// r / 2 is integer division (r = 101 gives 50). Screen y grows downward, so a positive
		// angle turns clockwise, as the javadoc states.
		int r = field(c, "r");
		float x = (float) (field(c, "centerx") + r / 2 * Math.cos(Math.toRadians(deg))), y = (float) (field(c, "centery") + r / 2 * Math.sin(Math.toRadians(deg)));
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point make a tap.
		c.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		c.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void classAttendanceWithPieSlicesFilteringStudents() throws Exception {
		myClass();
		HomeTabActivity home = loginAs("13900000001", "123456");
		click(apply(home), R.id.classes_check);
		ApplyClassesCheckActivity check = next(apply(home));
		ListView lv = check.findViewById(R.id.classes_detail_list);
		waitFor(() -> find(lv, R.id.classes_name, "三年级(2)班") >= 0);
		View row = row(lv, find(lv, R.id.classes_name, "三年级(2)班"));
		assertEquals("正常2人 迟到1人 未到1人", textOf(row, R.id.normal) + " " + textOf(row, R.id.late) + " " + textOf(row, R.id.unarrive));
		tap(lv, R.id.classes_name, "三年级(2)班");
		MyClasssesCheckActivity detail = next(check);
		ListView sl = detail.findViewById(R.id.list_lv);
		waitFor(() -> sl.getAdapter().getCount() == 4);

		PinChart pie = detail.findViewById(R.id.geomark_view4);
		// The chart is drawn once on an off-screen 600×300 canvas before any tap, so the taps use
		// the geometry it has after drawing.
		pie.draw(new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888)));
		// 正常 0-180°，迟到 180-270°，未到 270-360°
		tapPie(pie, 225);
		assertEquals("迟到考勤列表", text(detail, R.id.classes_state_count));
		assertEquals(1, sl.getAdapter().getCount());
		assertEquals("郑三", textOf(row(sl, 0), R.id.student_name));
		tapPie(pie, 90);
		assertEquals(2, sl.getAdapter().getCount());
		tapPie(pie, 315);
		assertEquals("王四", textOf(row(sl, 0), R.id.student_name));
	}

	@Test
	public void pushedNoticeMarksAppTabAndJoinsSentList() throws Exception {
		// Adds teacher 2002 only if the shared store lacks it.
		if (server.store.find("user", "2002") == null) {
			server.store.add("user", "id", "2002", "user", "13900000002", "pwd", Store.md5("123456"), "name", "教务处", "role_code", "teacher",
					"face_img", "", "sex", "1", "mobile", "13900000002");
		}
		HomeTabActivity home = loginAs("13900000001", "123456");
		MessagesTest.startAppService(home);
		ApplyInformActivity inform = sentNotices(home);
		int before = list(inform).getAdapter().getCount();
		server.api.notice("2002", "401", "周五全校放假");
		waitFor(() -> list(inform).getAdapter().getCount() == before + 1);
		// The new row lands at index before, the end of the old list.
		assertEquals("周五全校放假", textOf(row(list(inform), before), R.id.tv_notice_title));
		assertEquals(View.VISIBLE, apply(home).findViewById(R.id.red_rots).getVisibility());
		assertEquals(View.VISIBLE, badge(home, 0).getVisibility());
	}

	@Test
	public void sentNoticeRowsScrolledUpKeepTheirOwnDateHeaderAndPicture() throws Exception {
		NoticeTest.twoDays();
		ListView lv = list(sentNotices(loginAs("13900000001", "123456")));
		waitFor(() -> find(lv, R.id.tv_notice_title, "今天的带图通知") >= 0);
		NoticeTest.headersUpward(lv, R.id.tv_head_date);
		NoticeTest.pictureNotReused(lv, "今天的带图通知", "春游通知");
	}

	@Test
	public void classPickerRowsKeepTheirOwnTicksWhenReused() throws Exception {
		ApplyInformActivity inform = sentNotices(loginAs("13900000001", "123456"));
		click(inform, R.id.iv_topbar_add);
		InformSendActivity send = next(inform);
		click(send, R.id.sender_to);
		ListView lv = next(send).findViewById(R.id.classes_choose_list);
		waitFor(() -> lv.getAdapter().getCount() > 1);
		// 勾选第一行后滚动：它的行视图复用给第二行
		View first = row(lv, 0);
		first.findViewById(R.id.classes_check_cb).performClick();
		lv.getAdapter().getView(1, first, lv);
		assertFalse(((CheckBox) first.findViewById(R.id.classes_check_cb)).isChecked());
		assertTrue(((CheckBox) row(lv, 0).findViewById(R.id.classes_check_cb)).isChecked());
	}

	@Test
	public void attendancePieDrawnWhileLoadingShowsTheLoadedShares() throws Exception {
		HomeTabActivity home = loginAs("13900000001", "123456");
		click(apply(home), R.id.classes_check);
		ApplyClassesCheckActivity check = next(apply(home));
		ListView lv = check.findViewById(R.id.classes_detail_list);
		waitFor(() -> find(lv, R.id.classes_name, "二年级(3)班") >= 0);
		tap(lv, R.id.classes_name, "二年级(3)班");
		MyClasssesCheckActivity detail = next(check);
		PinChart pie = detail.findViewById(R.id.geomark_view4);
		Canvas canvas = new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888));
		// 考勤还在加载时图已在画（此前的比例）；加载后各扇形从头画起，不超出新的比例
		for (int i = 0; i < 360; i++) pie.draw(canvas);
		waitFor(() -> ((ListView) detail.findViewById(R.id.list_lv)).getAdapter().getCount() > 0);
		pie.draw(canvas);
		Field f = PinChart.class.getDeclaredField("mSweep");
		f.setAccessible(true);
		for (int i = 0; i < 4; i++) assertTrue("slice " + i, ((float[]) f.get(pie))[i] <= PinChart.getAngles()[i]);
	}

	@Test
	public void closedAppTabLeavesNoRefreshReceiver() throws Exception {
		HomeTabActivity home = loginAs("13900000001", "123456");
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(home);
		for (ShadowApplication.Wrapper w : shadowOf(home.getApplication()).getRegisteredReceivers()) {
			assertFalse(w.getBroadcastReceiver() instanceof SchoolApplyActivity.RefreshReceiver);
		}
	}
}
