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

public class CardKeySOSSetActivity extends BaseActivity {

	private final int MSG_KEYS = 0;

	private EditText mPhoneSosEt;
	private final int MSG_KEYS_SET = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_key_sos_set);
		mPhoneSosEt = (EditText) findViewById(R.id.et_key_sos);

		createHandler();

		initHeadView();
		doLoadData();
	}

	public void initHeadView() {
		mTopBar = new TopBar(this);
		mTopBar.setPathName("SOS按键设置");

		mTopBar.setCancelClickListenter("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishSelf();
			}
		});

		mTopBar.setSubmitClickListenter("提交", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkDataIsValid()) {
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
		}
	}

	public void doLoadData() {
		showProdialog(null, "数据加载中,请稍后....", getPDCancelMsg());

		TerminalPart sc = mApplication.getCurrentUser().getCurChildInfo();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("tid", sc.getId());
		RequestParams reqParams = new RequestParams("http://www.service.example/mobile/terminal_key", paramMap);
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_KEYS, CardKeysObj.class.getName());
		HttpHelper.getInstance().httpGetTask(cb, reqParams);
	}

	public void dealLoadDataRst(Message msg) {
		hideProdialog();
		switch (msg.arg1) {
			case -49:
				if (msg.obj != null) {
					CardKeysObj info = (CardKeysObj) msg.obj;
					if (info.getStatus() == 0) {
						mPhoneSosEt.setText(StringUtils.trimNull(info.getResult().getKeysos()));
					}

				}
				break;
			case -50:
				if (msg.obj != null) {
					AppException exp = (AppException) msg.obj;
					mTopBar.doErrReload(exp, "doLoadData");
				}
				break;
		}
	}

	/**
	 * 检查合法性
	 */
	public boolean checkDataIsValid() {
		boolean flag = true;

		if (StringUtils.isEmpty(mPhoneSosEt.getText().toString())) {
			mPhoneSosEt.setError("sos号码不能为空");
			flag = false;

		} else if (!StringUtils.isPhoneNumberValid(mPhoneSosEt.getText().toString())) {
			mPhoneSosEt.setError("请输入正确的电话号码");
			flag = false;
		}

		return flag;
	}

	public void doPostData() {
		showProdialog(null, "处理中,请稍后....", null);

		TerminalPart sc = mApplication.getCurrentUser().getCurChildInfo();
		CardKeys cKeys = new CardKeys("", mPhoneSosEt.getText().toString());
		RequestParams reqParams = new RequestParams("http://www.service.example/mobile/terminal_key_set", cKeys.getSetMap(sc.getId()));
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_KEYS_SET, ResultStr.class.getName());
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
						AppContext.getInstance().setBadge(1);
						finishSelf();
					} else {
						showShortToast("修改失败:" + Utils.getRstFailString(info.getStatus()));
					}
				}
				break;
			case -50:
				if (msg.obj != null) {
					AppException exp = (AppException) msg.obj;
					exp.makeToast(CardKeySOSSetActivity.this);
				}
				break;
		}
	}

}
