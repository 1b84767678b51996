/*
 * Robolectric tests of the school notice screen, reached from the parent's message tab by tapping
 * the notice thread. The tests seed notices into the server's store through notice and read the
 * list with MessagesTest's helpers. They check paging, the detail page and read marks, the
 * sender's card, locally stored pictures and pushed notices. They also check how rows bind when
 * views are reused. twoDays, headersUpward and pictureNotReused are public so other list tests can
 * run the same checks.
 */
package com.brabezo.eschool.logic.notice;

import static com.brabezo.eschool.logic.msg.MessagesTest.find;
import static com.brabezo.eschool.logic.msg.MessagesTest.list;
import static com.brabezo.eschool.logic.msg.MessagesTest.pull;
import static com.brabezo.eschool.logic.msg.MessagesTest.row;
import static com.brabezo.eschool.logic.msg.MessagesTest.tap;
import static com.brabezo.eschool.logic.msg.MessagesTest.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.baidu.android.pushservice.PushManager;
import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppTest;
import com.brabezo.eschool.db.NoticePO;
import com.brabezo.eschool.logic.msg.MemberInfoActivity;
import com.brabezo.eschool.logic.msg.MessagesTest;
import com.brabezo.eschool.logic.system.HomeTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends AppTest {
	@Before
	public void unbindPush() {
		// Push is unbound, so only a test that calls startAppService gets pushed notices.
		PushManager.stopWork(null);
	}

	static NoticeListActivity openNotices(HomeTabActivity home) throws Exception {
		// Tab 2 is the messages tab only for a parent login.
		home.getTabHost().getTabWidget().getChildAt(2).performClick();
		tap(home.getCurrentActivity().findViewById(R.id.msg_notice_list), R.id.tv_title, "学校通知");
		return next(home.getCurrentActivity());
	}

	public static void notice(String title, String img, String time) {
		// Adds a notice only when its title is new, so calling this twice with one title leaves
		// one notice.
		if (server.store.find("notice", "title", title) == null) {
			// Each notice goes to cids 401 with empty readers; opening it adds the reader's id, as
			// the first test checks.
			server.store.add("notice", "title", title, "summary", title + "摘要", "content", title + "内容", "img", img, "created_by", "2001",
					"cby_name", "王老师", "cby_face_img", "", "cby_dep_name", "一年级(1)班", "created_time", time, "cids", "401", "readers", "");
		}
	}

	@Test
	public void noticeThreadShowsNoticesOlderOnPullAPageAndTheSender() throws Exception {
		// 31 notices is one more than the 30 rows the list shows at first.
		for (int i = 0; i < 31; i++) notice("旧通知" + i, "", String.format("2020-01-01 08:%02d:00", i));
		NoticeListActivity notices = openNotices(loginAs("13800000001", "123456"));
		ListView lv = list(notices);
		waitFor(() -> lv.getAdapter().getCount() == 30);
		assertTrue(find(lv, R.id.tv_notice_title, "春游通知") >= 0);
		// A pull loads older notices from the server, ending with the oldest at the top.
		pull(notices.findViewById(R.id.message_voice_chat_swipe));
		waitFor(() -> lv.getAdapter().getCount() > 30);
		assertEquals("旧通知0", textOf(row(lv, 0), R.id.tv_notice_title));

		tap(lv, R.id.tv_notice_title, "春游通知");
		NoticeInfoActivity info = next(notices);
		String url = shadowOf((WebView) info.findViewById(R.id.webView)).getLastLoadedUrl();
		// The test fetches the URL the web view loaded to check that the served page holds the
		// content.
		try (InputStream in = new URL(url).openStream()) {
			// The \A delimiter makes next() return the whole stream as one token.
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("请家长为孩子准备午餐和饮用水"));
		}
		assertTrue(server.store.find("notice", "title", "春游通知").get("readers").contains("1001"));

		// Tapping the sender name inside the row opens the member card; the row is found again
		// because row() builds a new view.
		row(lv, find(lv, R.id.tv_notice_title, "春游通知")).findViewById(R.id.tv_sender).performClick();
		MemberInfoActivity sender = next(notices);
		// The member card loads asynchronously, so its name is polled.
		waitFor(() -> "王老师".equals(text(sender, R.id.face_img_name)));
		assertEquals("13900000001", text(sender, R.id.id_card_homework));
	}

	@Test
	public void noticeKeepsItsPictureInTheLocalStore() throws Exception {
		String pic = "http://203.0.113.10:8000/public/assets/upload/notice.jpg";
		notice("带图通知", pic, Store.time(System.currentTimeMillis() - 2000));
		HomeTabActivity home = loginAs("13800000001", "123456");
		NoticeListActivity first = openNotices(home);
		waitFor(() -> find(list(first), R.id.tv_notice_title, "带图通知") >= 0);
		// The first list is paused before the second open, as if the user went back.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(first);

		NoticeListActivity again = openNotices(home);
		ListView lv = list(again);
		// The reopened list binds the row from the local store, where the image view's tag holds
		// the picture URL.
		assertEquals(pic, row(lv, find(lv, R.id.tv_notice_title, "带图通知")).findViewById(R.id.tv_notice_img).getTag());
		NoticePO po = new NoticePO(app());
		assertTrue(po.getList("501", "9").stream().anyMatch(n -> pic.equals(n.getImg())));
		po.close();
	}

	@Test
	public void pushedNoticeJoinsTheOpenNoticeList() throws Exception {
		HomeTabActivity home = loginAs("13800000001", "123456");
		MessagesTest.startAppService(home);
		NoticeListActivity notices = openNotices(home);
		ListView lv = list(notices);
		waitFor(() -> lv.getAdapter().getCount() > 0);
		int before = lv.getAdapter().getCount();
		server.api.notice("2001", "401", "推送的通知");
		waitFor(() -> lv.getAdapter().getCount() == before + 1);
		// The pushed notice is appended at the end, at position before.
		assertEquals("推送的通知", textOf(row(lv, before), R.id.tv_notice_title));
	}

	/** Notices of yesterday and today, one with a picture, for the list's date headers and pictures. */
	public static void twoDays() {
		// Keeps the first 11 characters of yesterday's time string, the date plus its separator,
		// so adding a clock time gives yesterday at that hour.
		String ago = Store.time(System.currentTimeMillis() - 86400000L).substring(0, 11);
		notice("昨天早上的通知", "", ago + "08:00:00");
		// One second back, so this notice is today's newest.
		notice("今天的带图通知", "http://203.0.113.10:8000/public/assets/upload/today.jpg", Store.time(System.currentTimeMillis() - 1000));
	}

	/** Binds the rows bottom-up, as scrolling up does: a row shows its date header only where its day differs from the row above. */
	public static void headersUpward(ListView lv, int headId) throws Exception {
		// Goes from the last row down to row 1; row 0 has no row above, so its header is not
		// checked.
		for (int i = lv.getAdapter().getCount() - 1; i > 0; i--) {
			// Rows are on the same day when the first ten characters of their created_time match,
			// as day() takes.
			boolean newDay = !day(lv, i).equals(day(lv, i - 1));
			assertEquals("row " + i, newDay ? View.VISIBLE : View.GONE, row(lv, i).findViewById(headId).getVisibility());
		}
	}

	static String day(ListView lv, int i) throws Exception {
		Object o = lv.getAdapter().getItem(i);
		// Item classes differ between lists, so the getter is called by reflection; an item
		// without getCreated_time throws NoSuchMethodException.
		return ((String) o.getClass().getMethod("getCreated_time").invoke(o)).substring(0, 10);
	}

	/** The row view that showed a picture, reused for a notice without one, shows no picture. */
	public static void pictureNotReused(ListView lv, String withPicture, String without) {
		View v = row(lv, find(lv, R.id.tv_notice_title, withPicture));
		// The other notice is bound into v itself, so a picture left from the first binding would
		// remain visible.
		lv.getAdapter().getView(find(lv, R.id.tv_notice_title, without), v, lv);
		assertNull(((ImageView) v.findViewById(R.id.tv_notice_img)).getDrawable());
	}

	@Test
	public void noticeRowsScrolledUpKeepTheirOwnDateHeaderAndPicture() throws Exception {
		twoDays();
		ListView lv = list(openNotices(loginAs("13800000001", "123456")));
		waitFor(() -> find(lv, R.id.tv_notice_title, "今天的带图通知") >= 0);
		headersUpward(lv, R.id.tv_head_date);
		pictureNotReused(lv, "今天的带图通知", "春游通知");
	}
}
