/*
 * Tests the More tab and each screen it opens, from profile and password editing to cache
 * clearing, update download, account switching and exit. Every test enters through more(), which
 * logs in either directly or through the launcher with the password remembered, then opens the
 * last tab. Tests that change an account first create one with newTeacher, so shared fixture
 * logins keep their password and profile. restart clears the app's in-memory user, so later reads
 * come from the local database; this is how persistence is checked. Results are read from
 * server.store rows, toasts, shadow intents, files and shared preferences.
 */
package com.brabezo.eschool.logic.system.more;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppData;
import com.brabezo.eschool.AppTest;
import com.brabezo.eschool.db.UserPO;
import com.brabezo.eschool.logic.feedback.FeedbackListActivity;
import com.brabezo.eschool.logic.system.HomeMoreActivity;
import com.brabezo.eschool.logic.system.HomeTabActivity;
import com.brabezo.eschool.logic.system.LoginActivity;
import com.brabezo.eschool.logic.system.MyInfoActivity;
import com.brabezo.eschool.logic.system.PedometerActivity;
import com.brabezo.eschool.logic.system.map.OffLineAMapActivity;
import com.brabezo.eschool.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.Store;

/** The More tab and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest extends AppTest {
	/**
	 * Counter behind newTeacher; it is static, so numbers stay distinct across the tests of one
	 * run.
	 */
	private static int seq;

	/** A new teacher account on the stand-in (for jobs that change the account). */
	private static String newTeacher() {
		// Incremented before use, so the first call gives "1390000" + 1001 = "13900001001", used
		// both as the login and the mobile number.
		String num = "1390000" + (1000 + ++seq);
		server.store.add("user", "user", num, "pwd", Store.md5("123456"), "name", "老师" + seq, "role_code", "teacher",
				"face_img", "", "sex", "1", "mobile", num);
		return num;
	}

	/**
	 * Store row whose "user" column equals the login number.
	 */
	private static Map<String, String> account(String num) {
		return server.store.find("user", "user", num);
	}

	/** Logs in and shows the More tab (parents: tab 3, teachers: tab 2). */
	private static HomeMoreActivity more(String num, String pwd, boolean remember) throws Exception {
		// remember takes the launcher path with the remember box ticked; otherwise loginAs is
		// used.
		HomeTabActivity home = remember ? login(num, pwd) : loginAs(num, pwd);
		// The More tab is always the last, so its index is the tab count minus one whatever the
		// role.
		home.getTabHost().setCurrentTab(home.getTabHost().getTabWidget().getTabCount() - 1);
		return (HomeMoreActivity) home.getCurrentActivity();
	}

	/** Logs in from the launcher with "remember password" ticked. */
	private static HomeTabActivity login(String num, String pwd) throws Exception {
		// Returns the activity the login screen opened once it finished.
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.index_login_num, num);
		type(login, R.id.index_login_pwd, pwd);
		((CheckBox) login.findViewById(R.id.index_login_rem)).setChecked(true);
		clickText(login, "登录");
		waitFor(login::isFinishing);
		return next(login);
	}

	/** A fresh start of the app: the in-memory user is gone, the next read loads it from the database. */
	private static void restart() {
		// Sets the application's private "user" field to null by reflection.
		ReflectionHelpers.setField(app(), "user", null);
	}

	/**
	 * Clicks the parent of the view showing the text, since the row, not its label, handles the
	 * click.
	 */
	private static void row(Activity a, String text) {
		((View) findText(a.getWindow().getDecorView(), text).getParent()).performClick();
	}

	/**
	 * Clicks the text inside the most recently shown dialog.
	 */
	private static void dialogClick(String text) {
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	/**
	 * Waits until the latest toast matches the text exactly.
	 */
	private static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The nickname edited on the input screen comes back to the profile screen as a result. It
	 * reaches the server only when submit is pressed, and the More header shows it once the
	 * profile's result is returned.
	 */
	@Test
	public void profileNicknameIsSavedAndHeaderFollows() throws Exception {
		String num = newTeacher();
		HomeMoreActivity more = more(num, "123456", false);
		click(more, R.id.information);
		MyInfoActivity info = next(more);
		row(info, "昵称");
		Activity input = next(info);
		type(input, R.id.pop_edittext1, "小王老师");
		click(input, R.id.btn_yes);
		returnResult(info, input);
		assertEquals("小王老师", text(info, R.id.more_baby_info_name));
		click(info, R.id.iv_topbar_submit);
		waitFor(info::isFinishing);
		assertEquals("小王老师", account(num).get("name"));
		returnResult(more, info);
		assertEquals("小王老师", text(more, R.id.home_more_name));
	}

	/**
	 * Picking item 0 of the face dialog opens the gallery, and the returned picture goes to the
	 * crop screen. The test writes an 8×8 JPEG to the crop output path and returns a 128×128
	 * bitmap, so the uploaded bytes and the shown width of 8 prove the file, not the bitmap, is
	 * used.
	 */
	@Test
	public void profileFaceIsUploadedAndShown() throws Exception {
		String num = newTeacher();
		HomeMoreActivity more = more(num, "123456", false);
		click(more, R.id.information);
		MyInfoActivity info = next(more);
		row(info, "头像");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		// the system's crop screen writes the picture where it is told and hands back the bitmap
		Intent crop = shadowOf(info).getNextStartedActivity();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", b);
		byte[] jpeg = b.toByteArray();
		try (FileOutputStream o = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			o.write(jpeg);
		}
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888)));
		click(info, R.id.iv_topbar_submit);
		waitFor(info::isFinishing);
		String face = account(num).get("face_img");
		// The server stores the upload under a face_ path, and the exact bytes written by the crop
		// step are kept under that key.
		assertTrue(face.startsWith("public/assets/upload/face_"));
		assertArrayEquals(jpeg, server.store.files.get(face));
		returnResult(more, info);
		ImageView iv = more.findViewById(R.id.iv_useface);
		// The header ImageView's tag is the server base URL plus the stored path, and its drawable
		// is loaded from there.
		assertEquals("http://203.0.113.10:8000/" + face, iv.getTag());
		waitFor(() -> iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 8);
	}

	@Test
	public void passwordChangeRefusesBadInputAndTheNextLoginNeedsTheNewOne() throws Exception {
		String num = newTeacher();
		HomeMoreActivity more = more(num, "123456", false);
		click(more, R.id.modify);
		NewPWDActivity pwd = next(more);
		// Each case breaks one rule (wrong old password, a repeat that differs, four characters),
		// and its toast is read at once, so validation must not wait for the server.
		String[][] bad = {{"000000", "654321", "654321", "原密码错误"}, {"123456", "654321", "654322", "两次输入密码不一样"},
				{"123456", "6543", "6543", "新密码过短"}};
		for (String[] b : bad) {
			type(pwd, R.id.modify_password_et_old_pw, b[0]);
			type(pwd, R.id.modify_password_et_new_pw, b[1]);
			type(pwd, R.id.modify_password_et_new_pw_again, b[2]);
			click(pwd, R.id.iv_topbar_submit);
			assertEquals(b[3], ShadowToast.getTextOfLatestToast());
		}
		// The fields still hold the last bad case (old 123456, new 6543); retyping both new fields
		// makes a valid change.
		type(pwd, R.id.modify_password_et_new_pw_again, "654321");
		type(pwd, R.id.modify_password_et_new_pw, "654321");
		click(pwd, R.id.iv_topbar_submit);
		waitFor(pwd::isFinishing);
		// The server keeps the MD5 of the new password.
		assertEquals(Store.md5("654321"), account(num).get("pwd"));
		// A login with the old password must now be refused with the "wrong password or no such
		// user" toast, while the new one logs in.
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.index_login_pwd, "123456");
		clickText(login, "登录");
		toast("密码不正确或用户不存在");
		assertNotNull(loginAs(num, "654321"));
	}

	@Test
	public void shownPasswordsStayTextFields() throws Exception {
		HomeMoreActivity more = more("13800000001", "123456", false);
		click(more, R.id.modify);
		NewPWDActivity pwd = next(more);
		click(pwd, R.id.checkBox_show_pwd);
		// TYPE_MASK_CLASS keeps only the class bits, so the shown field must be plain text
		// whatever variation flags it has.
		assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) pwd.findViewById(R.id.modify_password_et_new_pw)).getInputType() & InputType.TYPE_MASK_CLASS);
	}

	@Test
	public void closedHomeLeavesNoMoreTabReceiver() throws Exception {
		HomeMoreActivity more = more("13800000001", "123456", false);
		((HomeTabActivity) more.getParent()).getLocalActivityManager().dispatchDestroy(true);
		for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
			assertNotSame(HomeMoreActivity.RefreshReceiver.class, w.getBroadcastReceiver().getClass());
		}
	}

	@Test
	public void newPasswordIsUsedByTheRememberedLoginAfterARestart() throws Exception {
		String num = newTeacher();
		HomeMoreActivity more = more(num, "123456", true);
		click(more, R.id.modify);
		NewPWDActivity pwd = next(more);
		type(pwd, R.id.modify_password_et_old_pw, "123456");
		type(pwd, R.id.modify_password_et_new_pw, "abcdef");
		type(pwd, R.id.modify_password_et_new_pw_again, "abcdef");
		click(pwd, R.id.iv_topbar_submit);
		waitFor(pwd::isFinishing);
		restart();
		LoginActivity login = start(LoginActivity.class, new Intent());
		waitFor(login::isFinishing);
		assertTrue(next(login) instanceof HomeTabActivity);
	}

	@Test
	public void alertSwitchesAreKeptAcrossARestart() throws Exception {
		HomeMoreActivity more = more("13800000001", "123456", false);
		click(more, R.id.msgwarn);
		HomeMoreMsgAlert alert = next(more);
		CheckBox voice = alert.findViewById(R.id.msg_voice_check), shock = alert.findViewById(R.id.msg_shock_check);
		boolean v = !voice.isChecked(), s = !shock.isChecked();
		voice.performClick();
		shock.performClick();
		alert.finish();
		restart();
		more = more("13800000001", "123456", false);
		click(more, R.id.msgwarn);
		alert = next(more);
		assertEquals(v, ((CheckBox) alert.findViewById(R.id.msg_voice_check)).isChecked());
		assertEquals(s, ((CheckBox) alert.findViewById(R.id.msg_shock_check)).isChecked());
		UserPO po = new UserPO(app());
		assertEquals(v, po.getUser("13800000001").isMsgVoice());
		po.close();
	}

	@Test
	public void clearCacheEmptiesPicturesAndVideos() throws Exception {
		// Each cache folder gets one 2048-byte file, which the screen reports as 2048/1024 =
		// "2.00KB", and as "0.00B" once it is deleted.
		File pic = new File(AppData.SD_PATH + "/eAnXin/cache/picture/a.jpg"), vid = new File(AppData.SD_PATH + "/eAnXin/cache/vidio/b.mp4");
		for (File f : Arrays.asList(pic, vid)) {
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), new byte[2048]);
		}
		HomeMoreActivity more = more("13800000001", "123456", false);
		click(more, R.id.clearcache);
		HomeMoreClearCache cc = next(more);
		assertEquals("2.00KB", text(cc, R.id.clear_picture_count));
		assertEquals("2.00KB", text(cc, R.id.clear_video_count));
		// Each row asks for confirmation in a dialog, and only the chosen kind of file is removed.
		click(cc, R.id.clear_picture_ll);
		dialogClick("确定");
		assertFalse(pic.exists());
		assertEquals("0.00B", text(cc, R.id.clear_picture_count));
		click(cc, R.id.clear_video_ll);
		dialogClick("确定");
		assertFalse(vid.exists());
		assertEquals("0.00B", text(cc, R.id.clear_video_count));
	}

	@Test
	public void offlineMapsListTheMapsPackages() throws Exception {
		HomeMoreActivity more = more("13800000001", "123456", false);
		click(more, R.id.advice);
		OffLineAMapActivity map = next(more);
		((ExpandableListView) map.findViewById(R.id.more_off_line_city)).expandGroup(2);
		waitFor(() -> findText(map.getWindow().getDecorView(), "深圳市") != null);
		assertNotNull(findText(map.getWindow().getDecorView(), "35.00MB"));
		clickText(map, "下载");
		// The download reports progress as a toast of city name and percent.
		toast("广州市 100%");
	}

	@Test
	public void userAgreementIsShownAgain() throws Exception {
		HomeMoreActivity more = more("13800000001", "123456", false);
		click(more, R.id.userdeal);
		Dialog d = ShadowDialog.getLatestDialog();
		// The agreement dialog shows the disclaimer string and closes on its acknowledge button.
		assertEquals(more.getString(R.string.text_telecom_disclaimers), ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
		dialogClick("我知道了");
		assertFalse(d.isShowing());
	}

	@Test
	public void feedbackIsSentAndListed() throws Exception {
		HomeMoreActivity more = more("13800000001", "123456", false);
		click(more, R.id.clear);
		FeedbackAcvtivity fb = next(more);
		int before = server.store.table("feedback").size();
		type(fb, R.id.feedback_edit, "太短了");
		clickText(fb, "提交");
		// Three characters are refused with the ten-character minimum toast, and no row is added.
		assertEquals("请输入不少于10个字", ShadowToast.getTextOfLatestToast());
		// The nanoTime suffix makes the text unique, so the store lookup and the list search find
		// this run's feedback.
		String text = "希望能在地图上显示孩子的步数 " + System.nanoTime();
		type(fb, R.id.feedback_edit, text);
		clickText(fb, "提交");
		waitFor(fb::isFinishing);
		assertEquals(before + 1, server.store.table("feedback").size());
		assertEquals(text, server.store.find("feedback", "content", text).get("content"));
		// The list is reached from a fresh feedback screen and must show the new entry.
		click(more, R.id.clear);
		fb = next(more);
		click(fb, R.id.iv_topbar_add);
		FeedbackListActivity list = next(fb);
		waitFor(() -> findText(list.getWindow().getDecorView(), text) != null);
	}

	@Test
	public void shareHandsTheTextToTheSystemOrCancels() throws Exception {
		HomeMoreActivity more = more("13800000001", "123456", false);
		click(more, R.id.share);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		// Choosing the WeChat friends item starts a chooser wrapping an ACTION_SEND that carries
		// the share text, then the dialog closes.
		dialogClick("微信好友");
		Intent chooser = shadowOf(more).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(more.getString(R.string.share_content), send.getStringExtra(Intent.EXTRA_TEXT));
		waitFor(() -> !d.isShowing());
		click(more, R.id.share);
		// A second press must show a new dialog (not d); cancelling it starts no activity.
		waitFor(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().isShowing());
		Dialog d2 = ShadowDialog.getLatestDialog();
		dialogClick("取消");
		waitFor(() -> !d2.isShowing());
		assertNull(shadowOf(more).getNextStartedActivity());
	}

	@Test
	public void aboutOpensTheUpdateWhichDownloadsAndInstalls() throws Exception {
		HomeMoreActivity more = more("13800000001", "123456", false);
		// 300 ms of looper time lets the version check run and show the update mark.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		waitFor(() -> more.findViewById(R.id.iv_msg_update).getVisibility() == View.VISIBLE);
		click(more, R.id.about);
		// The About screen shows version "1.0" and opens the update screen itself, with no further
		// click.
		AboutActivity about = next(more);
		assertEquals("1.0", text(about, R.id.tv_cur_ver));
		UpdateVersionActivity up = next(about);
		waitFor(() -> up.findViewById(R.id.ll_new_ver_info).getVisibility() == View.VISIBLE);
		assertTrue(text(up, R.id.tv_ver_info).contains("1.1"));
		click(up, R.id.btn_new_ver_info_yes);
		waitFor(up::isFinishing);
		// The regex keeps the first number followed by %, so a progress text such as "downloading
		// 100%" becomes "100%".
		assertEquals("100%", text(up, R.id.tv_pb_count).replaceAll(".*?(\\d+%).*", "$1"));
		Intent install = shadowOf(up).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent must point at a file whose bytes equal the server's APK.
		assertArrayEquals(server.store.files.get("public/assets/upload/eAnXin.apk"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void versionCheckRepeatsEveryHalfHour() throws Exception {
		HomeMoreActivity more = more("13800000001", "123456", false);
		View mark = more.findViewById(R.id.iv_msg_update);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		waitFor(() -> mark.getVisibility() == View.VISIBLE);
		// The default passed to readSharedPreferences is the opposite of the expected value, so a
		// missing key cannot pass the check.
		assertTrue(Utils.readSharedPreferences("vercode", "newVerCode", false));
		Map<String, String> ver = server.store.table("version").get(0);
		// Lowering the server's verCode to "1" means no newer version; after 30 minutes of looper
		// time the repeated check must hide the mark and store false.
		ver.put("verCode", "1");
		try {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
			waitFor(() -> mark.getVisibility() == View.INVISIBLE);
			assertFalse(Utils.readSharedPreferences("vercode", "newVerCode", true));
		} finally {
			// The shared version row is set back even if the checks fail, since other tests expect
			// an update.
			ver.put("verCode", "2");
		}
	}

	@Test
	public void switchAccountReturnsToLoginWithoutAutoLogin() throws Exception {
		HomeMoreActivity more = more("13800000001", "123456", true);
		click(more, R.id.change);
		dialogClick("确定");
		assertTrue(more.getParent().isFinishing());
		LoginActivity login = next(more);
		waitFor(() -> true);
		assertFalse(login.isFinishing());
		assertEquals("13800000001", text(login, R.id.index_login_num));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void exitFinishesEveryScreenAndStopsTheServices() throws Exception {
		HomeMoreActivity more = more("13800000001", "123456", false);
		click(more, R.id.exit);
		dialogClick("确定");
		assertTrue(more.isFinishing());
		assertTrue(more.getParent().isFinishing());
		assertNotNull(shadowOf(app()).getNextStoppedService());
	}

	@Test
	public void orphanScreensOpenByExplicitIntent() throws Exception {
		// These screens have no entry in the More tab; each must resolve from an explicit intent,
		// meaning the manifest declares it.
		for (Class<?> c : Arrays.asList(PedometerActivity.class, FriendRecommActivity.class, ExplainTextActivity.class)) {
			assertNotNull(app().getPackageManager().resolveActivity(new Intent(app(), c), 0));
		}
		PedometerActivity p = start(PedometerActivity.class, new Intent(app(), PedometerActivity.class));
		// Starts at the halfway message; setting the target with seek progress 10 changes it to
		// the goal-reached message.
		assertEquals("加油已经一半了！", text(p, R.id.message_pedometer_msg));
		clickText(p, "设置目标");
		((SeekBar) p.findViewById(R.id.message_pedomete_seek)).setProgress(10);
		assertEquals("恭喜目标已达成！", text(p, R.id.message_pedometer_msg));
		FriendRecommActivity f = start(FriendRecommActivity.class, new Intent(app(), FriendRecommActivity.class));
		// The SMS screen sends ACTION_SENDTO with the share text as sms_body.
		click(f, R.id.btn_send_sms);
		Intent sms = shadowOf(f).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(f.getString(R.string.share_content), sms.getStringExtra("sms_body"));
		// Type 2 shows the help title and the directions text.
		ExplainTextActivity e = start(ExplainTextActivity.class, new Intent(app(), ExplainTextActivity.class).putExtra("type", 2));
		assertEquals("使用帮助", text(e, R.id.tv_pathName));
		assertEquals(e.getString(R.string.text_direction_for_use), text(e, R.id.tv_content));
	}
}
