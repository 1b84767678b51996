/*
 * Alarm version of the weekly time screen. It hides the end-time and interval rows, leaving the
 * weekday boxes and a single alarm time. Submit builds a CardAlarm from the weekday string and the
 * "hour:minute" text and adds the current child's id. The request goes to the add endpoint, or to
 * the edit endpoint when an id was loaded. The reply arrives as MSG_ADD and is handled by the
 * inherited dealPostDataRst.
 */
package com.brabezo.eschool.logic.terminal.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brabezo.eschool.bean.ResultStr;
import com.brabezo.eschool.bean.terminal.TerminalPart;
import com.brabezo.eschool.bean.terminal.card.CardAlarm;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.common.TopBar;

import java.util.Map;

/**
 * 添加定时提醒
 *
 */

public class CardAlarmAddActivity extends AddWeekTimeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate, which binds these views.
        mEndTimeLl.setVisibility(View.GONE);
        mSpaceTimeLl.setVisibility(View.GONE);
        initHeadView();
        mBeginTimeTitleTv.setText("闹钟时间：");
    }

    private void initHeadView() {
        mTopBar = new TopBar(this);
        mTopBar.setPathName("添加闹钟");

        // A "title" extra overrides the default title set just above.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("title")) {
            mTopBar.setPathName(bundle.getString("title")); // 设置标题
        }


        //取消
        mTopBar.setCancelClickListenter("取消",
            new View.OnClickListener() {
                public void onClick(View arg0) {
                    finishSelf();
                }
            });

        //提交
        mTopBar.setSubmitClickListenter("提交",
            new View.OnClickListener() {
                public void onClick(View arg0) {
                    doPostData();
                }
            });
    }


    /**
     * 提交数据处理
     */
    public void doPostData() {
        showProdialog(null, "处理中,请稍后....", null);
        // The alarm is attached to the current user's selected child through that child's id.
        TerminalPart sc = mApplication.getCurrentUser().getCurChildInfo();
        CardAlarm cardAlarm = new CardAlarm(getSelectWeekDay(),
                mBeginHourTv.getText().toString() + ":"
                        + mBeginMinTv.getText().toString());

        Map<String, Object> map = cardAlarm.getSetMap(sc.getId());

        // The id is sent only when editing, and then the edit endpoint is chosen below.
        if (!TextUtils.isEmpty(id))
            map.put("id", id);

        RequestParams reqParams = new RequestParams(TextUtils.isEmpty(id) ? "http://www.service.example/mobile/alarm_add"
                : "http://www.service.example/mobile/alarm_edit", map);

        // The reply is parsed as ResultStr and posted to mHandler as MSG_ADD. dealPostDataRst then
        // hides the progress dialog shown at the start of this method.
        HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_ADD, ResultStr.class.getName());
        HttpHelper.getInstance().httpPostTask(cb, reqParams);
    }
}
