/*
 * Changes the user's password. The title bar's submit button runs checkInput, and only when that
 * passes does doNewPWD send the MD5 of the new password as "newpwd" through HttpHelper. The
 * callback posts MSG_NEWPWD to mHandler, and dealHandlerMsg routes it to dealNewPWD. On status 0
 * that method stores the new password on the current user, persists it with UserPO and closes the
 * screen. A checkbox switches all three fields between masked and visible input.
 */
package com.brabezo.eschool.logic.system.more;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.db.UserPO;
import com.brabezo.eschool.bean.ResultStr;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.util.MD5;

/**
 * 描述: 修改密码
 * 
 */
public class NewPWDActivity extends BaseActivity {

	private EditText mOldPWDEt, mNewPWDEt, mNewPWDAgainEdt;
	private CheckBox mIsShowPwdCb;

	private final int MSG_NEWPWD = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_more_newpwd);

		// This must run before doNewPWD, whose callback is given mHandler.
		createHandler();

		mOldPWDEt = (EditText) findViewById(R.id.modify_password_et_old_pw);
		mNewPWDEt = (EditText) findViewById(R.id.modify_password_et_new_pw);
		mNewPWDAgainEdt = (EditText) findViewById(R.id.modify_password_et_new_pw_again);
		mIsShowPwdCb = (CheckBox) findViewById(R.id.checkBox_show_pwd);

		initHeadView();
		initBodyView();
	}

	/**
	 * Description: 初始化标题栏
	 */
	public void initHeadView() {
		mTopBar = new TopBar(this);
		mTopBar.setPathName("修改密码");
		mTopBar.setSubmitClickListenter("提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkInput shows its own toast for the first failing rule, so nothing more is
				// needed on failure.
				if (checkInput()) {
					doNewPWD();
				}
			}
		});
	}

	/**
	 * Description: 发送模块
	 */
	private void doNewPWD() {
		showProdialog(null, "请稍后....", null);
		RequestParams reqParams = new RequestParams("https://api.school.example/mobile/user_edit",
				"newpwd", MD5.stringToMD5(mNewPWDEt.getText().toString()));
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_NEWPWD,
				ResultStr.class.getName());
		HttpHelper.getInstance().httpGetTask(cb, reqParams);
	}

	/**
	 * Description: 消息处理函数，处理消息
	 * 
	 * @param msg
	 */
	@Override
	public void dealHandlerMsg(Message msg) {
		switch (msg.what) {
		case MSG_NEWPWD:
			dealNewPWD(msg);
			break;
		}
	}

	/**
	 * Description: 处理修改密码的返回结果
	 * 
	 * @param msg
	 */
	@SuppressWarnings("static-access")
	private void dealNewPWD(Message msg) {
		hideProdialog();
		// arg1 -49 is the branch that reads a ResultStr from obj; only status 0 saves the change.
		// arg1 -50 shows the network-error toast. A null obj or any other value only hides the
		// dialog.
		switch (msg.arg1) {
		case -49:
			if (msg.obj != null) {
				ResultStr result = (ResultStr) msg.obj;
				if (result.getStatus() == 0) {
					// setPassword receives the field's plain text, not the hash. updateUser then
					// persists the whole current user object.
					mApplication.getCurrentUser().setPassword(
							mNewPWDEt.getText().toString());
					UserPO uPO = new UserPO(this);
					uPO.updateUser(mApplication.getCurrentUser());
					uPO.close();
					showLongToast("修改成功,下次登录需要新密码");
					finishSelf();
				} else {
					showLongToast("操作失败");
				}

			}
			break;

		case -50:
			showLongToast("网络出错");
			break;
		}
	}

	/**
	 * Description:检查立即的修改内容是否齐全
	 */
	private boolean checkInput() {
		// The rules are checked in order and stop at the first failure. The old password is
		// checked first by comparing MD5 hashes with the stored getPasswordMD5, then both new
		// fields must be at least 6 characters, and finally they must match. For example, "abc12"
		// fails as too short, "abc123" against "abc124" fails as unequal, and "abc123" twice
		// passes.
		boolean flag = true;
		if (!MD5.stringToMD5(mOldPWDEt.getText().toString())
				.equals(mApplication.getCurrentUser().getPasswordMD5())) {
			showShortToast("原密码错误");
			flag = false;
		} else if (mNewPWDEt.getText().toString().length() < 6
				|| mNewPWDAgainEdt.getText().toString().length() < 6) {
			showShortToast("新密码过短");
			flag = false;
		} else if (!mNewPWDEt.getText().toString()
				.equals(mNewPWDAgainEdt.getText().toString())) {
			showShortToast("两次输入密码不一样");
			flag = false;
		}
		return flag;
	}

	/**
	 * Description: 初始化显示控件
	 */
	public void initBodyView() {
		mIsShowPwdCb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {

							// Each setInputType is followed by moving the cursor to the end of the
							// text, so typing continues after the existing characters in all three
							// fields.
							mOldPWDEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							Editable etable = mOldPWDEt.getText();
							Selection.setSelection(etable, etable.length());

							mNewPWDEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							etable = mNewPWDEt.getText();
							Selection.setSelection(etable, etable.length());

							mNewPWDAgainEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							etable = mNewPWDAgainEdt.getText();
							Selection.setSelection(etable, etable.length());
						} else {
							// TYPE_TEXT_VARIATION_PASSWORD masks the characters again, and the
							// cursor is moved back to the end just as in the visible branch.
							mOldPWDEt.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							Editable etable = mOldPWDEt.getText();
							Selection.setSelection(etable, etable.length());

							mNewPWDEt.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							etable = mNewPWDEt.getText();
							Selection.setSelection(etable, etable.length());

							mNewPWDAgainEdt
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							etable = mNewPWDAgainEdt.getText();
							Selection.setSelection(etable, etable.length());
						}
					}
				});
	}

}
