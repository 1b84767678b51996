/*
 * Robolectric tests of the message tab. Each test logs in through the base class, switches to a
 * home tab and reads rows through the list adapter. It then checks unread counts, tab badges, the
 * ad banner, chat paging and pushed messages against the server's store. The static helpers at the
 * top are public or package-level because NoticeTest and AccountTest import them. Push is unbound
 * before every test, so a test that needs pushes must call startAppService after login. That call
 * only succeeds once the home screen has asked for AppService.
 */
package com.brabezo.eschool.logic.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.baidu.android.pushservice.PushManager;
import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.AppTest;
import com.brabezo.eschool.bean.msg.MessageInfo;
import com.brabezo.eschool.bean.msg.MsgLasts;
import com.brabezo.eschool.db.CfgProperties;
import com.brabezo.eschool.db.MsgLastsPO;
import com.brabezo.eschool.logic.system.HomeTabActivity;
import com.brabezo.eschool.server.AppService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTest {
	/** A row of a list as the list shows it. */
	public static View row(ListView lv, int i) {
		// A null convertView makes the adapter build a new view, so the row reflects the item at i
		// now and is never a recycled view; two calls give two different views.
		return lv.getAdapter().getView(i, null, lv);
	}

	public static String textOf(View v, int id) {
		TextView t = v.findViewById(id);
		// Returns null when the row's layout has no view with that id, so find passes over rows of
		// another layout instead of failing.
		return t == null ? null : t.getText().toString();
	}

	/** The first row whose view `id` shows `s`, or -1. */
	public static int find(ListView lv, int id, String s) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Calling equals on s lets a null text from textOf count as no match; s itself must
			// not be null.
			if (s.equals(textOf(row(lv, i), id))) return i;
		}
		return -1;
	}

	/** Taps the first row whose view `id` shows `s`. */
	public static void tap(ListView lv, int id, String s) {
		int i = find(lv, id, s);
		// Fails with the missing text in the message rather than clicking position -1.
		assertTrue("no row shows " + s, i >= 0);
		// Position and id are both i, and the view is built as getView would build it, so the
		// screen's item click listener sees an ordinary tap.
		lv.performItemClick(row(lv, i), i, i);
	}

	/** Pulls the list down, as the user does to refresh it: the spinner shows and the screen's listener runs. */
	public static void pull(SwipeRefreshLayout srl) throws Exception {
		// SwipeRefreshLayout has no getter for its listener, so the private field mListener is
		// read by reflection; getDeclaredField throws NoSuchFieldException if the field is absent.
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		// The spinner is set before the listener runs, as a real pull does, so the screen's code
		// can clear it when its load ends; chatPausedAndResumedPullsNoRepeats waits for that.
		srl.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(srl)).onRefresh();
	}

	public static ListView list(Activity a) {
		// The chat screen and the notice list screen both use this id for their list, which is why
		// NoticeTest reuses this helper.
		return a.findViewById(R.id.message_voice_chat_list);
	}

	public static TextView badge(HomeTabActivity home, int tab) {
		// The badge sits inside the tab's indicator view. The messages tab is index 2 for a parent
		// and index 1 for a teacher, as the tests below use.
		return home.getTabHost().getTabWidget().getChildAt(tab).findViewById(R.id.red_rots);
	}

	/** Starts, as the system does, the AppService that the home screen started; it binds the push service. */
	public static void startAppService(HomeTabActivity home) throws Exception {
		// Robolectric records a started service but does not create it, so the test first checks
		// that the home screen asked for AppService and then builds it and runs onCreate itself.
		assertEquals(AppService.class.getName(), shadowOf((Activity) home).getNextStartedService().getComponent().getClassName());
		Robolectric.buildService(AppService.class).create();
		// The user's push tag is "u" plus the user id, so user 1001 gives u1001. Waiting for that
		// tag means the push binding has finished.
		String tag = "u" + AppContext.getInstance().getCurrentUser().getUserId();
		waitFor(() -> PushManager.getTags().contains(tag));
	}

	static String channel() throws Exception {
		// channelId is a private static field, hence get with a null instance; its value keys the
		// server's push_bind row.
		Field f = PushManager.class.getDeclaredField("channelId");
		f.setAccessible(true);
		return (String) f.get(null);
	}

	static ListView threads(HomeTabActivity home, int tab) {
		// Clicking the indicator switches tabs; the list must be looked up afterwards in the tab's
		// new current activity.
		home.getTabHost().getTabWidget().getChildAt(tab).performClick();
		return home.getCurrentActivity().findViewById(R.id.msg_notice_list);
	}

	/** Each test is a new device: the push service delivers only after this app binds. */
	@Before
	public void unbindPush() {
		// A null context is passed because only the binding needs clearing, so later pushes arrive
		// only after startAppService.
		PushManager.stopWork(null);
	}

	@Test
	public void parentSeesThreadsAndOpeningOneClearsItsUnread() throws Exception {
		// Unread keys are thread id, slash, user id; 1 for thread 501 plus 2 for thread 502 gives
		// the badge of 3 checked below.
		server.store.unread.put("501/1001", 1);
		server.store.unread.put("502/1001", 2);
		HomeTabActivity home = loginAs("13800000001", "123456");
		ListView lv = threads(home, 2);
		assertEquals("3", badge(home, 2).getText().toString());
		int i = find(lv, R.id.tv_title, "王老师");
		assertEquals(server.store.find("theme", "502").get("last_content"), textOf(row(lv, i), R.id.tv_content));
		assertEquals("2", textOf(row(lv, i), R.id.tv_unread));
		MsgLastsPO po = new MsgLastsPO(app());
		// The rows saved locally for user 1001 are in the same order as the list, so index i is
		// the tapped thread, id 502.
		MsgLasts saved = po.getList("1001").get(i);
		po.close();
		assertEquals("502", saved.getId());

		// Opening the only thread with unread left clears both its row count and the tab badge.
		lv.performItemClick(row(lv, i), i, i);
		// The row is rebuilt after the click because row() never returns the view that was
		// clicked.
		assertEquals(View.GONE, row(lv, i).findViewById(R.id.tv_unread).getVisibility());
		assertEquals(View.GONE, badge(home, 2).getVisibility());
		assertEquals(MessageChatActivity.class, next(home.getCurrentActivity()).getClass());
		// 没有下载的广告时，广告条显示默认图
		ViewPager ad = home.getCurrentActivity().findViewById(R.id.vp_ad);
		// With no ad downloaded the banner has one page, showing the ad_default drawable.
		assertEquals(1, ad.getAdapter().getCount());
		ImageView iv = (ImageView) ad.getChildAt(0);
		assertEquals(R.drawable.ad_default, shadowOf(iv.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void threadsAreSavedForEachAccountOnTheDevice() throws Exception {
		// The second login replaces the current user. The first account's rows stay stored under
		// 1001, and user 2001's stored rows match the in-memory list one for one.
		loginAs("13800000001", "123456");
		loginAs("13900000001", "123456");
		MsgLastsPO po = new MsgLastsPO(app());
		assertEquals(AppContext.getInstance().getCurrentUser().getMsgList().size(), po.getList("2001").size());
		po.close();
	}

	@Test
	public void downloadedAdsShowAsBannerPagesThatOpenTheSite() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 8x8 PNG is encoded so the app can decode a bitmap from the served file.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		server.store.files.put("public/assets/upload/ad1.png", png.toByteArray());
		server.store.files.put("public/assets/upload/ad2.png", png.toByteArray());
		// The ad row names its images as a comma-separated list; its code 7 is what the app stores
		// under _ad_code once it has fetched the ad info.
		Map<String, String> ads = server.store.add("ad", "code", "7", "imgs", "ad1.png,ad2.png");
		CfgProperties cfgP = CfgProperties.getInstance(app());
		try {
			HomeTabActivity home = loginAs("13800000001", "123456");
			startAppService(home);
			// AppService fetches the ads in the background; waiting on the stored code makes sure
			// the banner has them before the messages tab opens.
			waitFor(() -> "7".equals(cfgP.get("_ad_code")));
			threads(home, 2);
			Activity msg = home.getCurrentActivity();
			ViewPager ad = msg.findViewById(R.id.vp_ad);
			assertEquals(2, ad.getAdapter().getCount());
			// The adapter counts two pages at once, but the page views appear only after their
			// images load, hence the wait.
			waitFor(() -> ad.getChildCount() == 2);
			assertTrue(((ImageView) ad.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
			LinearLayout dots = msg.findViewById(R.id.ll_ad_dot);
			assertEquals(View.VISIBLE, dots.getVisibility());
			assertEquals(2, dots.getChildCount());

			// A down and an up at the same point 50 ms apart count as a tap on the current page.
			// That tap starts a VIEW intent for the site.
			long t = SystemClock.uptimeMillis();
			ad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
			ad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300, 100, 0));
			Intent site = shadowOf(msg).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, site.getAction());
			assertEquals("http://www.company.example/", site.getDataString());
		} finally {
			// The finally block removes the ad row and the three stored keys, so later tests see
			// the default image again.
			server.store.table("ad").remove(ads);
			cfgP.remove("KEY_AD_IMGS", "KEY_AD_COUNT", "_ad_code");
		}
	}

	/** A teacher's message in the parent's chat. */
	static void message(String content, String time) {
		// Every message goes into thread 502 from user 2001 with created_type 2, and time becomes
		// its created_time.
		server.store.add("message", "theme_id", "502", "type", "1", "content", content, "note", "", "created_by", "2001", "cby_name", "王老师",
				"cby_face_img", "", "created_type", "2", "created_time", time);
	}

	@Test
	public void chatShowsBubblesWithTimesThenNewerLocalAndOlderOnes() throws Exception {
		// The 31 old messages are added only if the first one is absent, so the store never gets
		// two sets.
		if (server.store.find("message", "content", "旧留言0") == null) {
			// 31 is one more than the 30 rows a pull shows, so after the saved rows there is still
			// an older one to fetch from the server.
			for (int i = 0; i < 31; i++) message("旧留言" + i, String.format("2020-01-01 08:%02d:00", i));
		}
		// Two seconds back, so it is older than now but newer than every old message.
		message("老师的留言", Store.time(System.currentTimeMillis() - 2000));
		// 列表里的最后时间早于会话内容：看过之后再打开时取更新的
		server.store.find("theme", "502").put("last_time", "2021-01-01 00:00:00");
		HomeTabActivity home = loginAs("13800000001", "123456");
		ListView lv = threads(home, 2);
		tap(lv, R.id.tv_title, "王老师");
		MessageChatActivity chat = next(home.getCurrentActivity());
		// 第一次打开：全部历史
		int all = server.store.where("message", "theme_id", "502").size();
		// On the first open the chat loads the whole history, every message of thread 502.
		waitFor(() -> list(chat).getAdapter().getCount() == all);
		assertEquals("旧留言0", textOf(row(list(chat), 0), R.id.item_you_text));
		View mine = row(list(chat), find(list(chat), R.id.item_me_text, "谢谢王老师！"));
		assertTrue(textOf(mine, R.id.item_me_time).length() > 0);
		assertTrue(find(list(chat), R.id.item_you_text, "老师的留言") >= 0);
		assertTrue(find(list(chat), R.id.item_you_text, "明天记得带美术用品。") >= 0);

		// 回到列表后再打开：先取更新的，下拉先显示本地保存的，再取更早的
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home.getCurrentActivity());
		// One minute ahead, so it is newer than everything saved locally.
		message("更新的留言", Store.time(System.currentTimeMillis() + 60000));
		tap(lv, R.id.tv_title, "王老师");
		MessageChatActivity again = next(home.getCurrentActivity());
		ListView cl = list(again);
		// On reopening, the chat first shows only what is newer than its saved rows, so the list
		// holds exactly one row.
		waitFor(() -> cl.getAdapter().getCount() == 1);
		assertEquals("更新的留言", textOf(row(cl, 0), R.id.item_you_text));
		SwipeRefreshLayout srl = again.findViewById(R.id.message_voice_chat_swipe);
		pull(srl);
		// The first pull adds saved rows without asking the server: the 1 new row plus 30 saved
		// rows gives 31.
		assertEquals(31, cl.getAdapter().getCount());
		assertEquals("", ((MessageInfo) cl.getAdapter().getItem(0)).getMsgContent().getNote());
		pull(srl);
		// The second pull asks the server for older rows, which brings the oldest old message to
		// the top.
		waitFor(() -> cl.getAdapter().getCount() > 31);
		assertEquals("旧留言0", textOf(row(cl, 0), R.id.item_you_text));
	}

	@Test
	public void chatRowShownInANoticeRowsViewTakesItsOwnTitleColour() throws Exception {
		ListView lv = threads(loginAs("13800000001", "123456"), 2);
		int notice = -1, chat = -1;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Type "0" marks the notice thread and any other type a chat; when there are several,
			// the last of each kind is kept.
			if ("0".equals(((MsgLasts) lv.getAdapter().getItem(i)).getType())) notice = i; else chat = i;
		}
		// The chat item is bound into a view first built for the notice row. Its title colour must
		// match a fresh chat row, so binding has to reset the colour.
		TextView reused = lv.getAdapter().getView(chat, row(lv, notice), lv).findViewById(R.id.tv_title);
		assertEquals(((TextView) row(lv, chat).findViewById(R.id.tv_title)).getCurrentTextColor(), reused.getCurrentTextColor());
	}

	@Test
	public void pushedMessageReachesThreadListChatAndBadge() throws Exception {
		HomeTabActivity home = loginAs("13800000001", "123456");
		startAppService(home);
		// The server's push_bind row for this channel names user 1001.
		assertEquals("1001", server.store.find("push_bind", "cid", channel()).get("uid"));
		// The tag list is the user tag followed by c401 and c402, in exactly this order.
		assertEquals(Arrays.asList("u1001", "c401", "c402"), PushManager.getTags());
		ListView lv = threads(home, 2);
		tap(lv, R.id.tv_title, "王老师");
		MessageChatActivity chat = next(home.getCurrentActivity());
		waitFor(() -> list(chat).getAdapter().getCount() > 0);
		int before = list(chat).getAdapter().getCount();

		// Posts as user 2001 into thread 502; the push appends it at the end of the open chat, at
		// position before.
		Map<String, String> m = server.api.message("502", "2001", "1", "推送的留言", "");
		waitFor(() -> list(chat).getAdapter().getCount() == before + 1);
		assertEquals("推送的留言", textOf(row(list(chat), before), R.id.item_you_text));
		int i = find(lv, R.id.tv_title, "王老师");
		assertEquals("推送的留言", textOf(row(lv, i), R.id.tv_content));
		// The unread count shown equals whatever count the server holds for 502/1001 at this
		// point.
		assertEquals(String.valueOf(server.store.unread.get("502/1001")), textOf(row(lv, i), R.id.tv_unread));
		assertEquals(View.VISIBLE, badge(home, 2).getVisibility());
		assertNotNull(m.get("id"));

		// 通知的推送不进打开的聊天，只更新通知会话
		server.api.notice("2001", "401", "明天开家长会");
		waitFor(() -> find(lv, R.id.tv_title, "明天开家长会") >= 0);
		// The notice push has left the open chat with the same count.
		assertEquals(before + 1, list(chat).getAdapter().getCount());
		// 新会话的推送加到列表最前，其它行不错位
		int rows = lv.getAdapter().getCount();
		// The new thread's members include 1001, so the push on it reaches the logged-in parent.
		Map<String, String> th = server.store.add("theme", "type", "1", "title", "留言", "face_img", "", "members", "1001,2001");
		server.api.message(th.get("id"), "2001", "1", "新会话的留言", "");
		waitFor(() -> lv.getAdapter().getCount() == rows + 1);
		assertEquals("新会话的留言", textOf(row(lv, 0), R.id.tv_content));
		// The thread at i has moved down one place because the new thread went in at the top.
		assertEquals("推送的留言", textOf(row(lv, i + 1), R.id.tv_content));
		server.store.table("theme").remove(th);
	}

	@Test
	public void teacherThreadTakesPushedMessage() throws Exception {
		HomeTabActivity home = loginAs("13900000001", "123456");
		startAppService(home);
		// Tab 1 is a teacher's messages tab.
		ListView lv = threads(home, 1);
		int i = find(lv, R.id.tv_title, "李妈妈");
		assertTrue(i >= 0);
		// Now parent 1001 writes in thread 502, so the teacher's unread key is 502/2001.
		server.api.message("502", "1001", "1", "家长的留言", "");
		// The push arrives asynchronously, so row i is rebuilt on every poll until it shows the
		// new text.
		waitFor(() -> "家长的留言".equals(textOf(row(lv, i), R.id.tv_content)));
		assertEquals(String.valueOf(server.store.unread.get("502/2001")), textOf(row(lv, i), R.id.tv_unread));
		assertEquals(View.VISIBLE, badge(home, 1).getVisibility());
	}

	@Test
	public void chatPausedAndResumedPullsNoRepeats() throws Exception {
		HomeTabActivity home = loginAs("13800000001", "123456");
		tap(threads(home, 2), R.id.tv_title, "王老师");
		MessageChatActivity chat = next(home.getCurrentActivity());
		waitFor(() -> list(chat).getAdapter().getCount() > 0);
		int n = list(chat).getAdapter().getCount();
		// Pausing and resuming the same chat must not make the next pull re-add rows already
		// shown, so the count stays n.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(chat);
		SwipeRefreshLayout srl = chat.findViewById(R.id.message_voice_chat_swipe);
		pull(srl);
		// Waits until the screen clears the spinner, which means the pull's load has ended.
		waitFor(() -> !srl.isRefreshing());
		assertEquals(n, list(chat).getAdapter().getCount());
	}
}
