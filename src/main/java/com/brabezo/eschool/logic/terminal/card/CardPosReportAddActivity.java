package com.brabezo.eschool.logic.terminal.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brabezo.eschool.bean.ResultStr;
import com.brabezo.eschool.bean.position.PositionReport;
import com.brabezo.eschool.bean.terminal.TerminalPart;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.util.StringUtils;

import java.util.Map;

public class CardPosReportAddActivity extends AddWeekTimeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHeadView();
	}

	private void initHeadView() {
		mTopBar = new TopBar(this);
		mTopBar.setPathName("添加定位设置");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("title")) {
				mTopBar.setPathName(bundle.getString("title"));
			}
		}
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

	public boolean checkDataIsValid() {
		boolean flag = true;
		int bH = StringUtils.string2int(mBeginHourTv.getText().toString());
		int bM = StringUtils.string2int(mBeginMinTv.getText().toString());
		int eH = StringUtils.string2int(mEndHourTv.getText().toString());
		int eM = StringUtils.string2int(mEndMinTv.getText().toString());

		int startTimeMin = bH * 60 + bM;
		int endTimeMin = eH * 60 + eM;

		if (startTimeMin > endTimeMin) {
			flag = false;
			showShortToast("结束时间应该比开始时间后");
		}

		return flag;
	}

	public void doPostData() {
		showProdialog(null, "处理中,请稍后....", null);

		TerminalPart sc = mApplication.getCurrentUser().getCurChildInfo();

		PositionReport report = new PositionReport(getSelectWeekDay(), mBeginHourTv.getText().toString() + ":" + mBeginMinTv.getText().toString(), mEndHourTv.getText().toString() + ":" + mEndMinTv.getText().toString(),
				mSpaceTimeTv.getText().toString());
		Map<String, Object> map = report.getSetMap(sc.getId());
		if (!TextUtils.isEmpty(id)) {
			map.put("id", id);
		}
		RequestParams reqParams = new RequestParams(TextUtils.isEmpty(id) ? "http://www.service.example/mobile/locreport_add" : "http://www.service.example/mobile/locreport_edit", map);

		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_ADD, ResultStr.class.getName());
		HttpHelper.getInstance().httpPostTask(cb, reqParams);
	}

}
