/*
 * Runs the sign-in screen: it shows a user agreement until it is accepted, pre-fills the account
 * and saved password from the current user, and logs in automatically or when the user taps or
 * presses Enter. doLogin posts the credentials, and the reply comes back through mHandler to
 * dealHandlerMsg and then dealLoginRequestRst. Teachers go straight to HomeTabActivity; other
 * roles first load a terminal list through doLoadMyTerCardList and dealLoadMyTerCardList. The
 * fields loginNum, password and isRememberPwd must be set before doLogin, because the success
 * handler copies them into the stored user.
 */
package com.brabezo.eschool.logic.system;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.AppData;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.LoginInfoObj;
import com.brabezo.eschool.bean.User;
import com.brabezo.eschool.bean.terminal.TerminalPartList;
import com.brabezo.eschool.db.UserPO;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.ConfireDlg2;
import com.brabezo.eschool.util.DateUtils;
import com.brabezo.eschool.util.FileUtils;
import com.brabezo.eschool.util.ImageLoader;
import com.brabezo.eschool.util.MD5;
import com.brabezo.eschool.util.StringUtils;
import com.brabezo.eschool.util.Utils;

import java.util.HashMap;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class LoginActivity extends BaseActivity {
	/**
	 * Message codes passed to HttpDataCallback; dealHandlerMsg uses them through msg.what to tell
	 * the login reply from the terminal list reply.
	 */
	private final int MSG_LOGIN = 1;
	/**
	 * One request code is shared by ForgotPasswordActivity and RegisterActivity, so
	 * onActivityResult tells the two results apart only by the extras they return.
	 */
	private final int INTENT_BIND_CARD = 3;
	private final int MSG_GET_CARDS = 4;

	private EditText mLoginNumEdt;
	private EditText mPasswordEdt;
	private CheckBox mRemChb;

	/**
	 * These values are recorded when a request starts and read again in dealLoginRequestRst, not
	 * taken from the reply, so they must be set before each doLogin call.
	 */
	private String loginNum;
	private String password;
	private boolean isRememberPwd;
	private boolean isAutoLogin;
	private boolean isAgreeDeal;
     
	private RelativeLayout loginParent;
	private TextView forgotPassword;
	private ImageView logoImgView;
	private int screenHeight = 0;// 屏幕高度
	private int keyHeight = 0;// 软件盘弹起后所占高度阀值

	/**
	 * Attached only to the password field, so pressing Enter there submits the form. It acts on
	 * ACTION_DOWN only, so one key press does not log in twice.
	 */
	View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (KeyEvent.KEYCODE_ENTER == keyCode) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					login(null);
				}
			}
			// Returning false leaves the key event unconsumed, so the field still gets its normal
			// Enter handling.
			return false;
		}
	};

	/**
	 * While true the password is masked; showpassword flips it on each tap.
	 */
	private boolean isshowpassword = true;// 眼睛开关
	/**
	 * Guards onWindowFocusChanged so that auto-login runs at most once. It is cleared whenever
	 * onCreate has already logged in or this is an account switch.
	 */
	private boolean isFirst = true;// 自动登陆标识，false 不允许自动登陆

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// The flag defaults to false, so the agreement dialog appears on first launch and after
		// any refusal.
		if (!loadAgreeDeal()) {
			showUserAgreementDlg();
		}
		forgotPassword = (TextView) findViewById(R.id.index_forgot_password);
		logoImgView = (ImageView) findViewById(R.id.logo_img);
		loginParent = (RelativeLayout) findViewById(R.id.rl_login_parent);
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// A height change of more than a third of the screen counts as the soft keyboard opening
		// or closing; on a 1920 px screen the threshold is 640 px.
		keyHeight = screenHeight / 3;

		loginNum = StringUtils.trimNull(mApplication.getCurrentUser().getLoginNum());
		password = StringUtils.trimNull(mApplication.getCurrentUser().getPassword());
		isRememberPwd = mApplication.getCurrentUser().isRememberPwd();
		isAutoLogin = mApplication.getCurrentUser().isAutoLogin();

		mLoginNumEdt = (EditText) findViewById(R.id.index_login_num);
		mPasswordEdt = (EditText) findViewById(R.id.index_login_pwd);
		mLoginNumEdt.setText(loginNum);
		if (isRememberPwd) {// 如果设计记住密码
			mPasswordEdt.setText(password);
		}

		// QWERTY raw input keeps a full keyboard on both fields, whatever their XML input types
		// are.
		mPasswordEdt.setOnKeyListener(keyListener);
		mLoginNumEdt.setRawInputType(Configuration.KEYBOARD_QWERTY);
		mPasswordEdt.setRawInputType(Configuration.KEYBOARD_QWERTY);

		mRemChb = (CheckBox) findViewById(R.id.index_login_rem);
		mRemChb.setChecked(isRememberPwd);

		createHandler();
		// The result is delivered to the methods annotated with request code 100 below, which
		// create the cache directories only after the user grants access.
		PermissionGen.with(this).addRequestCode(100)
				.permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).request();

		loginParent.addOnLayoutChangeListener(
				new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top,
							int right, int bottom, int oldLeft, int oldTop,
							int oldRight, int oldBottom) {
						// Both old and new bottoms must be non-zero so that the first layout pass,
						// which reports an old bottom of 0, is ignored. For example, a bottom that
						// drops from 1800 to 1000 (a shrink of 800, above 640) hides the logo.
						if (oldBottom != 0 && bottom != 0
								&& (oldBottom - bottom > keyHeight)) {// 监听到软件盘弹起
							logoImgView.setVisibility(View.INVISIBLE);
						} else if (oldBottom != 0 && bottom != 0
								&& (bottom - oldBottom > keyHeight)) {// 监听到软件盘关闭
							logoImgView.setVisibility(View.VISIBLE);
						}

					}
				});

		forgotPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this,
						ForgotPasswordActivity.class);
				// The typed account is passed along under "num" so the recovery screen can start
				// from it.
				intent.putExtra("num", mLoginNumEdt.getText().toString());
				System.out
						.println("mLoginNumEdt" + mLoginNumEdt.getText().toString());
				startActivityForResult(intent, INTENT_BIND_CARD);
			}
		});

		// 从Intent中获取数据
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();// 接收数据
		// The switch-account extra marks the user as logged out and turns off every auto-login
		// path, including the delayed one in onWindowFocusChanged.
		if (bundle != null && bundle.containsKey("cmd_switchAccout")) {
			mApplication.getCurrentUser().setLogined(false);
			isFirst = false;
		} else {
			// A remembered password logs in at once from the pre-filled fields, and isFirst is
			// cleared so that the focus callback does not send a second request.
			if (isRememberPwd) {// 如果设计记住密码
				loginNum = mLoginNumEdt.getText().toString();
				password = mPasswordEdt.getText().toString();
				doLogin(loginNum, password);
				isFirst = false;// 已登录, 焦点处理不再自动登录
			}
		}

	}

	/**
	 * Creates the app's cache directories under the external storage root and points ImageLoader
	 * at the picture cache; this runs only after the write permission is granted.
	 */
	@PermissionSuccess(requestCode = 100)
	public void storagePermissionSuc() {
		 FileUtils.createDirectory("/eAnXin/cache/picture/ad");
		 FileUtils.createDirectory("/eAnXin/file");
		 FileUtils.createDirectory("/eAnXin/cache/picture");
		 FileUtils.createDirectory("/eAnXin/cache/vidio");
		ImageLoader.init(LoginActivity.this, R.drawable.default_userface,
				AppData.SD_PATH + "/eAnXin/cache/picture");
	}
	@PermissionFail(requestCode = 100)
	private void storagePermissionFail() {

	}
	/**
	 * commit writes the flag synchronously, so loadAgreeDeal sees the new value right away.
	 */
	private void saveAgreeDeal(Boolean agreed) {
		SharedPreferences setting = AppContext.getInstance()
				// 参数一 ：存储的路径名 参数二：打开文件的方式
				.getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean("content", agreed);
		editor.commit();
	}

	private boolean loadAgreeDeal() {
		// 读取SharedPreferences里面的内容 如果没有就是用默认值
		SharedPreferences setting = AppContext.getInstance()
				.getSharedPreferences("config", Context.MODE_PRIVATE);
		isAgreeDeal = setting.getBoolean("content", false);
		return isAgreeDeal;
	}

	/**
	 * Yes stores acceptance. No stores refusal and exits the app, so the dialog appears again on
	 * the next launch.
	 */
	private void showUserAgreementDlg() {
		ConfireDlg2.Builder dlg = new ConfireDlg2.Builder(this)
				.setTitle("用户使用协议")
				.setContent(R.string.text_telecom_disclaimers)
				.setYesButton("同    意", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						saveAgreeDeal(true);
						showLongToast("您已同意用户使用协议");
					}
				}).setNoButton("不同意", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						saveAgreeDeal(false);
						AppContext.getInstance().exitApp();
						showLongToast("您不同意用户使用协议");
					}
				});
		ConfireDlg2 dialog = dlg.create();
		dialog.show();
	}

	// 消息处理
	@Override
	public void dealHandlerMsg(Message msg) {
		// Sends each network reply to its handler by msg.what; any other code is ignored.
		switch (msg.what) {
		case MSG_LOGIN:
			dealLoginRequestRst(msg);
			break;
		case MSG_GET_CARDS:
			dealLoadMyTerCardList(msg);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a progress dialog, then posts the account, the hashed password, the package name, the
	 * version name, the device type 3 and device info. The reply arrives asynchronously as
	 * MSG_LOGIN.
	 */
	public void doLogin(String loginName, String password) {
		showProdialog(null, "正在登录,请稍后....", null);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		String versionName = AppContext.getInstance().getPackageInfo().versionName;
		int versionCode = AppContext.getInstance().getPackageInfo().versionCode;
		String packageName = AppContext.getInstance().getPackageInfo().packageName;

		paramMap.put("user", loginName);
		// 记住密码时本地只存MD5：自动登录的密码框为空，用存下的MD5
		paramMap.put("pwd", StringUtils.isEmpty(password) ? mApplication.getCurrentUser().getPasswordMD5() : MD5.stringToMD5(password));
		paramMap.put("pkg", packageName);
		paramMap.put("ver", versionName);
		paramMap.put("dtype", 3);
		// Built as release/model; for example, OS release "9" and model "X" give "9/X". The final
		// empty append adds nothing.
		paramMap.put("mbinfo", new StringBuilder()
				.append(Build.VERSION.RELEASE) // sdk_ver
				.append("/")
				.append(Build.MODEL) // product_name
				.append("").toString());

		RequestParams reqParams = new RequestParams("https://www.service.example/mobile/login", paramMap);
		// The callback parses the reply into LoginInfoObj and posts it to mHandler under
		// MSG_LOGIN.
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_LOGIN,
				LoginInfoObj.class.getName());
		HttpHelper.getInstance().httpPostTask(cb, reqParams);
	}

	/**
	 * arg1 -50 carries an AppException and arg1 -49 carries the parsed LoginInfoObj; any other
	 * arg1 is ignored.
	 */
	public void dealLoginRequestRst(Message msg) {
		switch (msg.arg1) {
		case -50:
			hideProdialog();
			if (msg.obj != null) {
				AppException exp = (AppException) msg.obj;
				exp.makeToast(this);
			}
			break;
		case -49:
			if (msg.obj != null) {
				LoginInfoObj info = (LoginInfoObj) msg.obj;
				// Status 1 means the account or password was rejected. The dialog is closed and no
				// user data is changed.
				if (info.getStatus() == 1) {
					showShortToast("密码不正确或用户不存在");
					hideProdialog();
					return;
				}

				// The stored user is built from the values captured at request time plus the
				// server's id, name, role, face image and messages. It is then saved through
				// UserPO before the app moves on.
				User user = mApplication.getCurrentUser();
				user.setLoginNum(loginNum);
				user.setPassword(password);
				user.setRememberPwd(isRememberPwd);
				user.setAutoLogin(isAutoLogin);
				user.setUserId(info.getResult().getId());
				user.setUserName(info.getResult().getName());
				user.setRoleId(info.getResult().getRole_code());
				user.setFaceImg(info.getResult().getFace_img());
				user.setLoginTime(DateUtils.getNowLongDate());
				user.setLogined(true);
				user.setMsgList(info.getResult().getMsg());
				UserPO uPO = new UserPO(getBaseContext());
				uPO.updateUser(user);
				uPO.close();

				// 重置未读消息
				mApplication.setBadge(0);
				// Unread counters are reset so the next screen starts with no badge and no message
				// cursor left from an earlier account.
				mApplication.setCacheMapValue(AppData.MSG_CUR_ID, 0);
				mApplication.setCacheMapValue(AppData.MSG_REFRESH, false);

				// Only the exact role code "teacher" skips the terminal list. All other roles must
				// load it first, and the progress dialog stays open while it loads.
				if (info.getResult().getRole_code().equals("teacher")) {
					Intent it = new Intent();
					it.setClass(this, HomeTabActivity.class);
					mProdialog.setMessage("一切准备就绪,正在启动中.....");
					startActivity(it);
					finishSelf();// 结束本Activity
					hideProdialog();
				} else {
					doLoadMyTerCardList();
				}

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts an empty parameter map; the reply arrives as MSG_GET_CARDS and is handled by
	 * dealLoadMyTerCardList.
	 */
	public void doLoadMyTerCardList() {
		mProdialog.setMessage("登陆成功,正在获取用户信息....");
		Map<String, Object> paramMap = new HashMap<String, Object>();

		RequestParams reqParams = new RequestParams("http://www.service.example/mobile/terminal_lists", paramMap);
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_GET_CARDS,
				TerminalPartList.class.getName());
		HttpHelper.getInstance().httpPostTask(cb, reqParams);
	}

	public void dealLoadMyTerCardList(Message msg) {
		switch (msg.arg1) {
		case -50:
			if (msg.obj != null) {
				AppException exp = (AppException) msg.obj;
				exp.makeToast(this);
				hideProdialog();
			}
			break;
		case -49:
			if (msg.obj != null) {
				TerminalPartList cl = (TerminalPartList) msg.obj;

				// Status 0 means success. The list becomes the user's child list, with the first
				// entry selected, before HomeTabActivity starts.
				if (cl.getStatus() == 0) {
					mProdialog.setMessage("获取成功,正在保存用户信息....");
					mApplication.getCurrentUser().setChildList(cl.getResult());
					mApplication.getCurrentUser().setChildIndex(0);

					Intent it = new Intent();
					it.setClass(this, HomeTabActivity.class);
					mProdialog.setMessage("一切准备就绪,正在启动中.....");
					startActivity(it);
					finishSelf();// 结束本Activity
				} else {
					showLongToast("获取用户信息失败！");
				}
				hideProdialog();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle;
		switch (requestCode) {
		// With RESULT_OK and a "loginNum" extra, the account field is filled and the password is
		// cleared, so the old password is not sent for that account.
		case INTENT_BIND_CARD:
			if (data != null) {
				bundle = data.getExtras();
				if (resultCode == RESULT_OK && bundle != null
						&& bundle.containsKey("loginNum")) {
					loginNum = bundle.getString("loginNum");
					mLoginNumEdt.setText(loginNum);
					mPasswordEdt.setText("");
				} else if (bundle != null) {
					Utils.sendSMSCmd(
							bundle.getString("KEY_INPUT1"),
							new StringBuilder("#CT")
									.append(StringUtils.getSyncSmsCode(bundle
											.getString("KEY_INPUT1")))
									.append("013203.0.113.31:8083")
									.toString());
					showLongToast("已发送激活短信给终端");
				}
			}
			break;
		}
	}

	/**
	 * The view argument is unused, which is why keyListener can call login(null). An empty field
	 * stops the login and opens the keyboard on that field.
	 */
	public void login(View view) {
		if (StringUtils.isEmpty(mLoginNumEdt.getText().toString())) {
			showShortToast("请输入账号！");
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mLoginNumEdt, InputMethodManager.SHOW_FORCED);
			return;
		}
		if (StringUtils.isEmpty(mPasswordEdt.getText().toString())) {
			showShortToast("请输入密码！");
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mPasswordEdt, InputMethodManager.SHOW_FORCED);
			return;
		}
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mLoginNumEdt.getWindowToken(), 0);

		// The checkbox is read only here, so ticking it takes effect on the next manual login, and
		// dealLoginRequestRst saves it.
		isRememberPwd = mRemChb.isChecked();
		loginNum = mLoginNumEdt.getText().toString();
		password = mPasswordEdt.getText().toString();
		doLogin(loginNum, password);
	}

	public void bindCard(View view) {
		showBindCardDlg();
	}

	private void showBindCardDlg() {
		Intent intent = new Intent();
		intent.setClass(this, RegisterActivity.class);
		startActivityForResult(intent, INTENT_BIND_CARD);
	}

	/**
	 * The eye button's image shows the current state: login_eye1 when the text is visible,
	 * login_eye2 when it is masked.
	 */
	public void showpassword(View view) {
		if (isshowpassword == true) {
			mPasswordEdt
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
			((Button) view).setBackgroundResource(R.drawable.login_eye1);
			isshowpassword = false;
		} else {
			mPasswordEdt.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			((Button) view).setBackgroundResource(R.drawable.login_eye2);
			isshowpassword = true;
		}

	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {

		// The 150 ms delay runs the check after the window has settled. Once isFirst is cleared,
		// later focus changes do nothing even if isAutoLogin is set.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (hasFocus && isFirst) {
					if (isAutoLogin) {
						loginNum = mLoginNumEdt.getText().toString();
						password = mPasswordEdt.getText().toString();
						doLogin(loginNum, password);
					}
					isFirst = false;
				}
			}
		}, 150);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() {
		// Closing the dialog here also covers the paths that start HomeTabActivity and finish this
		// screen while the dialog is still showing.
		hideProdialog();
		super.onStop();
	}

	/**
	 * The default back behaviour is replaced by the app's exit dialog, so back never just closes
	 * the login screen.
	 */
	@Override
	public void onBackPressed() {
		Utils.showExitDlg(this);
	}
}
