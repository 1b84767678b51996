/*
 * Resets a forgotten password in two server round trips: a valid phone number requests an SMS
 * verification code, then the code and a new password are sent to complete the reset. Both
 * requests go through HttpHelper with callbacks that post to mHandler, and dealHandlerMsg routes
 * replies by what (1 for the code request, 2 for the reset) to handlers that branch on arg1 (-50
 * carries an AppException, -49 a ResultStr). After a successful code request an SMSReciver fills
 * in the code from incoming broadcasts. A successful reset returns the phone number to the caller.
 */
package com.brabezo.eschool.logic.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.ResultStr;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.util.MD5;
import com.brabezo.eschool.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgotPasswordActivity extends BaseActivity {

	private EditText mRegisterHomephone, mForgotCheckNum, mRegisterCheckPassword, mRegisterNewPassword;
	private Button mRegisterButton, mRegisterBtnNext, mRegisterBtnYes;
	private LinearLayout mRegisterLl, mNewPasswordGet;
	private SMSReciver mSMSReciver;
	/**
	 * Phone number handed in by the caller as the "num" extra; it is read in onCreate before
	 * bindViews so that bindViews can prefill the phone field with it.
	 */
	private String num;
	// 密码显示隐藏按钮 默认不显示密码，即密码隐藏
	private boolean isshowpassword = false;
	/**
	 * Switches both password fields between visible and hidden text.
	 */
	private CheckBox mIsShowPwdCb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		num = getIntent().getStringExtra("num");
		System.out.println("num===>" + num);
		bindViews();
		initBodyView();
		createHandler();
		initHeadView();
	}

	// 完善HeadView
	protected void initHeadView() {
		mTopBar = new TopBar(this);
		mTopBar.setPathName("忘记密码");
	}

	private void bindViews() {
		mRegisterLl = (LinearLayout) findViewById(R.id.register_ll1);
		mRegisterHomephone = (EditText) findViewById(R.id.register_homephone);
		mRegisterHomephone.setText(num);
		mForgotCheckNum = (EditText) findViewById(R.id.forgot_checke_num);
		mRegisterButton = (Button) findViewById(R.id.register_button);
		mRegisterBtnNext = (Button) findViewById(R.id.register_btn_next);
		mRegisterNewPassword = (EditText) findViewById(R.id.register_new_password);
		mRegisterCheckPassword = (EditText) findViewById(R.id.modify_password_et_new_pw_again);
		mRegisterBtnYes = (Button) findViewById(R.id.register_btn_yes);
		mRegisterHomephone.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		mForgotCheckNum.setRawInputType(InputType.TYPE_CLASS_NUMBER);

		mIsShowPwdCb = (CheckBox) findViewById(R.id.checkBox_show_pwd);

		mRegisterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the phone number is validated here, and the countdown starts as soon as the
				// request is sent, without waiting for the server reply.
				if (checkPostData(false)) {
					showProdialog(null, "正在获取验证码,请稍后....", null);
					getCode();
					mHandler.post(countdownTask);
				}
			}
		});
		mRegisterBtnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This step checks only that the code is filled in; the new password then needs to
				// be non-empty, at least six characters long and equal to the confirmation before
				// checkCode runs.
				if (checkPostData(true)) {
					String newPassWord = mRegisterNewPassword.getText().toString();
					if (StringUtils.isEmpty(newPassWord)) {
						mRegisterNewPassword.setError("请输入新密码!");
					} else if (!StringUtils.isEmpty(newPassWord) && newPassWord.length() < 6) {
						mRegisterNewPassword.setError("6位以上数字字母!");
					} else if (checkInput()) {
						checkCode();
					}
				}
			}
		});
	}

	// 提交数据前验证
	private boolean checkPostData(boolean checkCodeStep) {
		// With checkCodeStep false only the phone field is checked, and with true only the code
		// field; any failure marks the field with an error and also shows one toast.
		boolean flag = true;
		if (!checkCodeStep) {
			if (StringUtils.isEmpty(mRegisterHomephone.getText().toString())) {
				mRegisterHomephone.setError("号码不能为空!");
				flag = false;
			} else if (!StringUtils.isPhoneNumberValid(mRegisterHomephone.getText().toString())) {
				mRegisterHomephone.setError("请输入正确的号码!");
				flag = false;
			}
		}
		if (checkCodeStep) {
			if (StringUtils.isEmpty(mForgotCheckNum.getText().toString())) {
				mForgotCheckNum.setError("请输入验证码!");
				flag = false;
			}
		}
		if (!flag) {
			showShortToast("有错误，请检查后再提交!");
		}
		return flag;
	}

	// 处理消息
	@Override
	public void dealHandlerMsg(Message msg) {
		// The dialog is hidden for every message, so the progress dialog of either request closes
		// before dispatch.
		hideProdialog();
		switch (msg.what) {
		case 1:
			dealCaptchaRequestRst(msg);
			break;
		case 2:
			dealCheckRequestRst(msg);
			break;
		}
	}

	// 发送获取验证码
	private void getCode() {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("mobile", mRegisterHomephone.getText().toString());
		RequestParams reqParams = new RequestParams("https://service.example/mobile/back_send", paramMap);
		// 创建HttpDataCallback
		HttpDataCallback cb = new HttpDataCallback(mHandler, 1, ResultStr.class.getName());
		HttpHelper.getInstance().httpGetTask(cb, reqParams);

	}

	// 获取验证码请求返回
	public void dealCaptchaRequestRst(Message msg) {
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
				ResultStr info = (ResultStr) msg.obj;
				// Status 0 means success; any other status shows the server's message text
				// instead.
				if (info.getStatus() == 0) {
					showLongToast("获取验证码成功，请等待短信!");
					// Any earlier receiver is unregistered first, so repeated code requests keep
					// only one registered receiver.
					if (mSMSReciver != null) {
						unregisterReceiver(mSMSReciver);
					}
					mSMSReciver = new SMSReciver();
					registerReceiver(mSMSReciver, new IntentFilter("com.brabezo.eschool.logic.NEWSMS"));
				} else {
					showShortToast(info.getMsg());
				}
			}
			break;
		}
	}

	// 检查密码格式是否正确
	private boolean checkInput() {
		// Both fields need at least six characters and must match exactly, so "abc123" and
		// "abc124" pass the length test but fail with the mismatch toast.
		if (mRegisterNewPassword.getText().toString().length() >= 6
				&& mRegisterCheckPassword.getText().toString().length() >= 6) {
			if (!mRegisterNewPassword.getText().toString().equals(mRegisterCheckPassword.getText().toString())) {
				showShortToast("两次输入密码不一样");
			} else
				return true;
		} else {
			showShortToast("新密码过短");
		}
		return false;
	}

	// 核对验证码是否正确
	private void checkCode() {
		checkPostData(true);
		showProdialog(null, "正在核对验证码,请稍后....", null);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("mobile", mRegisterHomephone.getText().toString());
		// The new password is sent only as its MD5 digest, alongside the phone number and the
		// entered code.
		paramMap.put("newpwd", MD5.stringToMD5(mRegisterNewPassword.getText().toString()));
		paramMap.put("chk", mForgotCheckNum.getText().toString());
		RequestParams reqParams = new RequestParams("https://service.example/mobile/back", paramMap);
		// 创建HttpDataCallback
		HttpDataCallback cb = new HttpDataCallback(mHandler, 2, ResultStr.class.getName());
		HttpHelper.getInstance().httpGetTask(cb, reqParams);
	}

	// 核对验证码返回
	public void dealCheckRequestRst(Message msg) {
		switch (msg.arg1) {
		case -50:
			if (msg.obj != null) {
				AppException exp = (AppException) msg.obj;
				exp.makeToast(this);
			}
			break;
		case -49:
			if (msg.obj != null) {
				ResultStr info = (ResultStr) msg.obj;
				if (info.getStatus() == 0) {
					showLongToast("验证码正确");
					// Success ends the screen through finishWithLoginNum rather than returning to
					// the first step.
					finishWithLoginNum();
				} else {
					showLongToast(info.getMsg());
				}
			}
			break;
		}
	}

	// 接受验证码广播
	class SMSReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String body = intent.getStringExtra("body");
				// Takes the first run of four or more digits that is at most six long; for a body
				// with "12345678" then "4321", the eight-digit run is skipped and "4321" is used.
				// Any exception, such as one from a missing body, is ignored and the field stays
				// unchanged.
				Pattern p = Pattern.compile("[0-9]{4,}");
				Matcher m = p.matcher(body);
				while (m.find()) {
					if (m.group(0).length() <= 6) {
						mForgotCheckNum.setText(m.group(0));
						break;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	// 倒计时
	private int countdown = 59;
	/**
	 * Each tick shows the current count and disables the button, then decrements and reposts
	 * itself one second later, so the label runs from 59 down to 0. On the tick where the count is
	 * -1, the button is re-enabled and the count is reset to 59, so the next request starts the
	 * same cycle.
	 */
	Runnable countdownTask = new Runnable() {
		public void run() {
			mRegisterButton.setText(countdown + "秒");
			mRegisterButton.setEnabled(false);
			if (countdown == -1) {
				/* 还原显示 */
				mRegisterButton.setEnabled(true);
				mRegisterButton.setText("重新获取");

				countdown = 59;
			} else {
				countdown = countdown - 1;
				mHandler.postDelayed(this, 1000);
			}
		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A receiver exists only after a successful code request, so the null check covers the
		// case where none was registered.
		if (mSMSReciver != null) {
			unregisterReceiver(mSMSReciver);
		}
	}

	private void finishWithLoginNum() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The caller reads the phone number under "loginNum" from the RESULT_OK intent.
		bundle.putString("loginNum", mRegisterHomephone.getText().toString());
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finishSelf();
	}

	// 是否显示新密码
	public void showpassword(View view) {
		// 点击,改变状态
		if (isshowpassword) {
			mRegisterNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			((Button) view).setBackgroundResource(R.drawable.login_eye1);
			isshowpassword = false;
		} else {
			mRegisterNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			((Button) view).setBackgroundResource(R.drawable.login_eye2);
			isshowpassword = true;
		}
	}

	/**
	 * Both password fields get the same input type on every checkbox change. Afterwards the cursor
	 * is put back at the end of each field's text.
	 */
	public void initBodyView() {
		// 密码显示与隐藏
		mIsShowPwdCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// 显示密码
					mRegisterNewPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					// 光标所在位置
					Editable etable = mRegisterNewPassword.getText();
					Selection.setSelection(etable, etable.length());

					mRegisterCheckPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					// 光标所在位置
					etable = mRegisterCheckPassword.getText();
					Selection.setSelection(etable, etable.length());
				} else {
					// 隐藏密码
					mRegisterNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					// 光标所在位置
					Editable etable = mRegisterNewPassword.getText();
					Selection.setSelection(etable, etable.length());

					mRegisterCheckPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					// 光标所在位置
					etable = mRegisterCheckPassword.getText();
					Selection.setSelection(etable, etable.length());
				}
			}
		});

	}

}
