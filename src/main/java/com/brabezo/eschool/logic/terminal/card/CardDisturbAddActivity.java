/*
 * Adds or edits a do-not-disturb period for the selected terminal, built on the weekday and time
 * pickers of AddWeekTimeActivity with the spacing row hidden. The top bar's submit first checks
 * that the end time falls after the start time, then posts the chosen weekdays and start and end
 * times. The reply returns through mHandler as MSG_ADD with a ResultStr.
 */
package com.brabezo.eschool.logic.terminal.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brabezo.eschool.bean.ResultStr;
import com.brabezo.eschool.bean.terminal.TerminalPart;
import com.brabezo.eschool.bean.terminal.card.CardDisturb;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.util.StringUtils;

import java.util.Map;

public class CardDisturbAddActivity extends AddWeekTimeActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSpaceTimeLl.setVisibility(View.GONE);
		initHeadView();
	}

	private void initHeadView() {
		mTopBar = new TopBar(this);
		mTopBar.setPathName("添加免打扰时段");

		// A "title" extra replaces the default heading, so the same screen can be opened for
		// editing.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("title")) {
				mTopBar.setPathName(bundle.getString("title"));
			}
		}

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
					doPostData();
				}
			}
		});
	}

	/**
	 * Converts both times to minutes since midnight and requires the end to be strictly later:
	 * 08:30 to 12:00 gives 510 < 720 and passes, equal times fail, and a span past midnight such
	 * as 22:00 to 06:00 gives 1320 >= 360 and fails.
	 */
	public boolean checkDataIsValid() {
		boolean flag = true;
		int bH = StringUtils.string2int(mBeginHourTv.getText().toString());
		int bM = StringUtils.string2int(mBeginMinTv.getText().toString());
		int eH = StringUtils.string2int(mEndHourTv.getText().toString());
		int eM = StringUtils.string2int(mEndMinTv.getText().toString());
		int startTimeMin = bH * 60 + bM;
		int endTimeMin = eH * 60 + eM;
		if (startTimeMin >= endTimeMin) {
			flag = false;
			showShortToast("结束时间应该比开始时间后");
		}
		return flag;
	}

	public void doPostData() {
		showProdialog(null, "处理中,请稍后....", null);
		TerminalPart sc = mApplication.getCurrentUser().getCurChildInfo();
		// Start and end are sent as hour text, a colon and minute text, taken exactly as the
		// pickers display them.
		CardDisturb cd = new CardDisturb(getSelectWeekDay(), mBeginHourTv
				.getText().toString()
				+ ":" + mBeginMinTv.getText().toString(), mEndHourTv.getText()
				.toString()
				+ ":" + mEndMinTv.getText().toString());
		Map<String, Object> map = cd.getSetMap(sc.getId());

		// The weekday selection is put into the map under "week" after getSetMap returns, and an
		// id is added only when one is set.
		map.put("week", getSelectWeekDay());
		if (!TextUtils.isEmpty(id)){
			map.put("id", id);
		}

		// no id means a new period, otherwise the existing one is edited
		RequestParams reqParams = new RequestParams(TextUtils.isEmpty(id) ? "https://api.service.example/mobile/disturb_add" : "https://api.service.example/mobile/disturb_edit", map);
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_ADD,
				ResultStr.class.getName());
		HttpHelper.getInstance().httpPostTask(cb, reqParams);
	}
}
