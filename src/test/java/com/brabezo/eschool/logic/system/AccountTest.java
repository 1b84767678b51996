/*
 * Robolectric tests of login, the user agreement, registration, password reset and the storage
 * permission. They drive LoginActivity and the screens it opens through the base class's start,
 * type, click and next helpers. Two private helpers play the system's part: grantRequested answers
 * the screen's latest permission request as granted, and smsArrives broadcasts an incoming text
 * for screens waiting on a code. Screens that finish with a result are handed back to their opener
 * with returnResult.
 */
package com.brabezo.eschool.logic.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.AppData;
import com.brabezo.eschool.AppTest;
import com.brabezo.eschool.db.UserPO;
import com.brabezo.eschool.logic.msg.MessagesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

	@Test
	public void agreementIsAskedUntilAgreed() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		// Declining the agreement finishes the login screen.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "不同意");
		assertTrue(login.isFinishing());
		Dialog asked = ShadowDialog.getLatestDialog();
		start(LoginActivity.class, new Intent());
		// A second start after declining shows a different dialog, so the agreement is asked
		// again.
		assertNotSame(asked, ShadowDialog.getLatestDialog());
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同    意");
		// Agreeing stores true under "content" in the "config" preferences.
		assertTrue(app().getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("content", false));
		asked = ShadowDialog.getLatestDialog();
		start(LoginActivity.class, new Intent());
		// After agreeing, a new start shows no dialog, so the latest dialog is still the same
		// object.
		assertSame(asked, ShadowDialog.getLatestDialog());
	}

	@Test
	public void parentAndTeacherLogIn() throws Exception {
		HomeTabActivity home = loginAs("13800000001", "123456");
		assertEquals("1001", AppContext.getInstance().getCurrentUser().getUserId());
		assertEquals("3001", AppContext.getInstance().getCurrentUser().getChildList().get(0).getId());
		// A parent lands on the map tab.
		assertEquals(HomeMapActivity.class, home.getCurrentActivity().getClass());
		loginAs("13900000001", "123456");
		assertEquals("2001", AppContext.getInstance().getCurrentUser().getUserId());
		assertEquals("teacher", AppContext.getInstance().getCurrentUser().getRoleId());
	}

	@Test
	public void passwordStaysOutOfRequestUrls() throws Exception {
		// The request log is cleared so it holds only this login and the service's calls.
		server.requests.clear();
		MessagesTest.startAppService(loginAs("13800000001", "123456"));
		// Waits for the ad info request that AppService makes after login, so every request of
		// that sequence has been logged.
		waitFor(() -> server.requests.toString().contains("/mobile/ad_info"));
		assertFalse(server.requests.toString().contains("pwd="));
	}

	@Test
	public void wrongOrEmptyInputIsRefused() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.index_login_num, "13800000001");
		type(login, R.id.index_login_pwd, "654321");
		clickText(login, "登录");
		// The wrong password is rejected by the server, so the toast arrives asynchronously.
		waitFor(() -> "密码不正确或用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.index_login_pwd, "");
		clickText(login, "登录");
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.index_login_num, "");
		clickText(login, "登录");
		// With both fields empty the account message wins, so the account is checked before the
		// password.
		assertEquals("请输入账号！", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void rememberedPasswordLogsInOnNextStart() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.index_login_num, "13800000001");
		type(login, R.id.index_login_pwd, "123456");
		EditText pwd = login.findViewById(R.id.index_login_pwd);
		// The show-password toggle is the third child of the password field's parent.
		View eye = ((ViewGroup) pwd.getParent()).getChildAt(2);
		eye.performClick();
		assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		eye.performClick();
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		click(login, R.id.index_login_rem);
		clickText(login, "登录");
		waitFor(login::isFinishing);
		UserPO po = new UserPO(app());
		// Remembering does not save the password in the local user row, yet the next start logs in
		// without it.
		assertNull(po.getUser("13800000001").getPassword());
		po.close();
		final LoginActivity again = start(LoginActivity.class, new Intent());
		// The second start logs in by itself and finishes, opening the home screen.
		waitFor(again::isFinishing);
		assertEquals(HomeTabActivity.class, next(again).getClass());
	}

	@Test
	public void registerWithSmsCode() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		clickText(login, "绑定注册");
		final RegisterActivity reg = next(login);
		type(reg, R.id.register_homephone, "13811110001");
		type(reg, R.id.register_phone, "13700000009");
		click(reg, R.id.register_btn_next);
		// The code step appears once the server has answered the first step.
		waitFor(() -> reg.findViewById(R.id.register_ll2).isShown());
		type(reg, R.id.register_captcha, "1");
		click(reg, R.id.register_btn_yes);
		waitFor(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
		// The text embeds the server's last code, and the screen copies it from the broadcast into
		// the code field.
		smsArrives("您的验证码是" + server.lastSmsCode("13811110001") + "，请勿泄露。");
		assertEquals(server.lastSmsCode("13811110001"), text(reg, R.id.register_captcha));
		click(reg, R.id.register_btn_yes);
		// Confirming with the right code first asks for a permission; once granted, the app texts
		// the terminal number.
		waitFor(() -> shadowOf(reg).getLastRequestedPermission() != null);
		grantRequested(reg);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13700000009", sms.getDestinationAddress());
		// The text sent to the terminal begins with #CT.
		assertTrue(sms.getText().startsWith("#CT"));
		Map<String, String> user = server.store.find("user", "user", "13811110001");
		// The terminal row for the new number belongs to the new user.
		assertEquals(user.get("id"), server.store.find("terminal", "number", "13700000009").get("uid"));
		assertTrue(reg.isFinishing());
		// Hands the finished screen's result to login, which fills in the account number.
		returnResult(login, reg);
		assertEquals("13811110001", text(login, R.id.index_login_num));
	}

	@Test
	public void forgottenPasswordIsReset() throws Exception {
		// Passwords are stored as their MD5, as the check after the reset also expects.
		server.store.add("user", "user", "13811110002", "pwd", Store.md5("123456"), "name", "张爸爸", "role_code", "parent");
		LoginActivity login = start(LoginActivity.class, new Intent());
		clickText(login, "忘记密码");
		final ForgotPasswordActivity fp = next(login);
		type(fp, R.id.register_homephone, "13811110002");
		click(fp, R.id.register_button);
		waitFor(() -> "获取验证码成功，请等待短信!".equals(ShadowToast.getTextOfLatestToast()));
		smsArrives("验证码" + server.lastSmsCode("13811110002"));
		type(fp, R.id.register_new_password, "abc9876");
		type(fp, R.id.modify_password_et_new_pw_again, "abc9876");
		click(fp, R.id.register_btn_next);
		waitFor(fp::isFinishing);
		// The reset stores the MD5 of the new password.
		assertEquals(Store.md5("abc9876"), server.store.find("user", "user", "13811110002").get("pwd"));
		returnResult(login, fp);
		assertEquals("13811110002", text(login, R.id.index_login_num));
		type(login, R.id.index_login_pwd, "abc9876");
		clickText(login, "登录");
		waitFor(login::isFinishing);
		assertEquals(HomeTabActivity.class, next(login).getClass());
	}

	/** The confirm field and the show-password box act. */
	@Test
	public void forgotFormChecksTheConfirmedPassword() throws Exception {
		// The num extra arrives as if sent from the login screen.
		ForgotPasswordActivity fp = start(ForgotPasswordActivity.class, new Intent().putExtra("num", "13800000001"));
		type(fp, R.id.forgot_checke_num, "123456");
		type(fp, R.id.register_new_password, "abc9876");
		type(fp, R.id.modify_password_et_new_pw_again, "abc9875");
		click(fp, R.id.register_btn_next);
		// Passwords that differ are refused with a toast, and the screen stays open.
		assertEquals("两次输入密码不一样", ShadowToast.getTextOfLatestToast());
		assertFalse(fp.isFinishing());
		click(fp, R.id.checkBox_show_pwd);
		// After one click on the box, both fields have the hidden password input type.
		int hidden = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		assertEquals(hidden, ((EditText) fp.findViewById(R.id.modify_password_et_new_pw_again)).getInputType());
		assertEquals(hidden, ((EditText) fp.findViewById(R.id.register_new_password)).getInputType());
	}

	/** The login screen asks for storage (code 100); once granted it makes the app's folders. */
	@Test
	public void grantedStorageMakesTheFolders() throws Exception {
		// Denying the permission first makes the screen ask for it.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		LoginActivity login = start(LoginActivity.class, new Intent());
		File ad = new File(AppData.SD_PATH + "/eAnXin/cache/picture/ad");
		// The folder must not exist before the grant, so its creation is shown to follow the
		// grant.
		assertFalse(ad.exists());
		grantRequested(login);
		assertTrue(ad.isDirectory());
	}

	/** The system's answer to the screen's last permission request: all granted. */
	private static void grantRequested(Activity a) {
		ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
		// The permissions are also granted in the shadow application, so later permission checks
		// agree with the answer.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
		// One PERMISSION_GRANTED per requested permission, in the same order.
		int[] granted = new int[r.requestedPermissions.length];
		Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, granted);
	}

	/** An incoming SMS (GSM deliver PDU, UCS-2 text) as the system broadcasts it. */
	private static void smsArrives(String body) throws Exception {
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		p.write(new byte[] {0, 4, 11, (byte) 0x91});
		// Each pair of digits goes into one byte with the second digit in the high nibble, so a
		// pair "ab" gives byte 0xba; the trailing F pads the odd-length number to whole pairs.
		String from = "13800138000F";
		for (int i = 0; i < from.length(); i += 2) {
			p.write(Character.digit(from.charAt(i + 1), 16) << 4 | Character.digit(from.charAt(i), 16));
		}
		p.write(new byte[] {0, 8, 0x62, 0x21, 0x51, 0x21, 0, 0, 0});
		// UTF-16BE gives two bytes per character. The single length byte counts bytes, so the body
		// must stay under 128 characters to fit.
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		p.write(text.length);
		p.write(text);
		// The "format" extra tells the platform how to parse the raw pdus.
		app().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
				.putExtra("pdus", new Object[] {p.toByteArray()}).putExtra("format", "3gpp"));
		waitFor(() -> true);
	}
}
