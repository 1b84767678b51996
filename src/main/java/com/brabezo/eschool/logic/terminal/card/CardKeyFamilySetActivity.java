/*
 * Loads the terminal's four key phone numbers and its SOS number into edit fields, lets the user
 * correct them and submits them back. onCreate triggers the GET load; the submit button runs
 * checkDataIsValid and, only if it passes, doPostData, which builds a CardKeys and POSTs its
 * getSetMap. Both replies pass through dealHandlerMsg, where arg1 -49 carries the parsed bean and
 * -50 carries an AppException. A successful save sets the badge and closes the screen.
 */
package com.brabezo.eschool.logic.terminal.card;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.ResultStr;
import com.brabezo.eschool.bean.terminal.TerminalPart;
import com.brabezo.eschool.bean.terminal.card.CardKeys;
import com.brabezo.eschool.bean.terminal.card.CardKeysObj;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.util.StringUtils;
import com.brabezo.eschool.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 卡通号码设置界面
 */
public class CardKeyFamilySetActivity extends BaseActivity {

	/**
	 * These codes are given to HttpDataCallback and come back as msg.what, where dealHandlerMsg
	 * uses them to route each reply.
	 */
	private final int MSG_KEYS = 0;// 获取卡通号码
	private final int MSG_KEYS_SET = 1;// 修改卡通号码

	private EditText mPhone1Et;
	private EditText mPhone2Et;
	private EditText mPhone3Et;
	private EditText mPhone4Et;
	private EditText mPhoneSosEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_key_family_set);

		mPhone1Et = (EditText) findViewById(R.id.et_phone1);
		mPhone2Et = (EditText) findViewById(R.id.et_phone2);
		mPhone3Et = (EditText) findViewById(R.id.et_phone3);
		mPhone4Et = (EditText) findViewById(R.id.et_phone4);
		mPhoneSosEt = (EditText) findViewById(R.id.et_key_sos);

		createHandler();
		initHeadView();
		doLoadData();
	}

	public void initHeadView() {
		mTopBar = new TopBar(this);
		mTopBar.setPathName("号码设置");

		mTopBar.setCancelClickListenter("取消", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finishSelf();
			}
		});

		mTopBar.setSubmitClickListenter("提交", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (checkDataIsValid()) {
					// 提交信息
					doPostData();
				}
			}
		});
	}

	@Override
	public void dealHandlerMsg(Message msg) {
		switch (msg.what) {
		case MSG_KEYS:
			dealLoadDataRst(msg);
			break;
		case MSG_KEYS_SET:
			dealPostDataRst(msg);
			break;
		default:
			break;
		}
	}

	/** 获取设备卡通号码 */
	public void doLoadData() {
		showProdialog(null, "数据加载中,请稍后....", getPDCancelMsg());
		TerminalPart sc = mApplication.getCurrentUser().getCurChildInfo();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("tid", sc.getId());
		RequestParams reqParams = new RequestParams("https://www.service.example/mobile/terminal_key", paramMap);
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_KEYS,
				CardKeysObj.class.getName());
		HttpHelper.getInstance().httpGetTask(cb, reqParams);
	}

	public void dealLoadDataRst(Message msg) {
		hideProdialog();
		switch (msg.arg1) {
		case -49:
			if (msg.obj != null) {
				CardKeysObj infoObj = (CardKeysObj) msg.obj;
				if (infoObj.getStatus() == 0) {
					CardKeys info = infoObj.getResult();
					// A trailing comma is added to the key string before getK reads slots 0
					// through 3.
					info.setKeynum(info.getKeynum() + ",");
					// trimNull is applied to each value before it is shown, so every field
					// receives a value from it rather than a raw slot.
					mPhone1Et.setText(StringUtils.trimNull(info.getK(0)));
					mPhone2Et.setText(StringUtils.trimNull(info.getK(1)));
					mPhone3Et.setText(StringUtils.trimNull(info.getK(2)));
					mPhone4Et.setText(StringUtils.trimNull(info.getK(3)));
					mPhoneSosEt.setText(StringUtils.trimNull(info.getKeysos()));
				}
			}
			break;
		case -50:
			if (msg.obj != null) {
				AppException exp = (AppException) msg.obj;
				// The method name is passed so the top bar can retry the load after an error.
				mTopBar.doErrReload(exp, "doLoadData");
			}
			break;
		}
	}

	/**
	 * Validator for the phone number fields.
	 *
	 * @return true if is valid, and display the errors hint in the edit text.
	 */
	public boolean checkDataIsValid() {
		// Every check runs with no early return, so each invalid field gets its own error marker
		// in a single pass.
		boolean flag = true;

		// The first key is required and must pass the full phone-number check.
		if (StringUtils.isEmpty(mPhone1Et.getText().toString())) {
			mPhone1Et.setError("A键号码不能为空");
			flag = false;
		} else if (!StringUtils.isPhoneNumberValid(mPhone1Et.getText()
				.toString())) {
			mPhone1Et.setError("请输入正确的电话号码");
			flag = false;
		}

		// Keys two to four are optional; when filled in, only their length is checked.
		if (!StringUtils.isEmpty(mPhone2Et.getText().toString())
				&& !StringUtils.isPhoneLen(mPhone2Et.getText().toString()
						.length())) {
			mPhone2Et.setError("请输入正确的电话号码");
			flag = false;
		}

		if (!StringUtils.isEmpty(mPhone3Et.getText().toString())
				&& !StringUtils.isPhoneLen(mPhone3Et.getText().toString()
						.length())) {
			mPhone3Et.setError("请输入正确的电话号码");
			flag = false;
		}

		if (!StringUtils.isEmpty(mPhone4Et.getText().toString())
				&& !StringUtils.isPhoneLen(mPhone4Et.getText().toString()
						.length())) {
			mPhone4Et.setError("请输入正确的电话号码");
			flag = false;
		}

		// The SOS number is required, but only its length is checked.
		if (StringUtils.isEmpty(mPhoneSosEt.getText().toString())) {
			mPhoneSosEt.setError("sos号码不能为空");
			flag = false;
		} else if (!StringUtils.isPhoneLen(mPhoneSosEt.getText().toString()
				.length())) {
			mPhoneSosEt.setError("请输入正确的电话号码");
			flag = false;
		}

		if (!flag) {
			showShortToast("有错误，请检查后再提交");
		}

		return flag;
	}

	/** 设置设备卡通号码 */
	public void doPostData() {
		showProdialog(null, "处理中,请稍后....", null);
		TerminalPart sc = mApplication.getCurrentUser().getCurChildInfo();

		// Empty fields stay in the string as empty slots, so positions are kept; for example,
		// inputs A, B, empty, D give "A,B,,D".
		String s = new StringBuilder()
				.append(mPhone1Et.getText().toString()).append(",")
				.append(mPhone2Et.getText().toString()).append(",")
				.append(mPhone3Et.getText().toString()).append(",")
				.append(mPhone4Et.getText().toString()).toString();

		CardKeys cKeys = new CardKeys(s,
				mPhoneSosEt.getText().toString());
		RequestParams reqParams = new RequestParams(
				"https://www.service.example/mobile/terminal_key_set", cKeys.getSetMap(sc
						.getId()));
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_KEYS_SET,
				ResultStr.class.getName());
		HttpHelper.getInstance().httpPostTask(cb, reqParams);
	}

	public void dealPostDataRst(Message msg) {
		hideProdialog();
		switch (msg.arg1) {
		case -49:
			if (msg.obj != null) {
				ResultStr info = (ResultStr) msg.obj;
				if (info.getStatus() == 0) {
					showShortToast("修改成功");
					//设置消息未读标记
					AppContext.getInstance().setBadge(1);
					// The screen closes only on status 0; a failure keeps the user's input so it
					// can be fixed and sent again.
					finishSelf();
				} else {
					// A non-zero status is turned into readable text by Utils.getRstFailString.
					showShortToast("修改失败:"
							+ Utils.getRstFailString(info.getStatus()));
				}
			}
			break;
		case -50:
			if (msg.obj != null) {
				AppException exp = (AppException) msg.obj;
				exp.makeToast(this);
			}
			break;
		}
	}
}
