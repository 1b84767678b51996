package com.brabezo.eschool.logic.terminal.card;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.ResultStr;
import com.brabezo.eschool.bean.terminal.TerminalPart;
import com.brabezo.eschool.bean.terminal.card.CardNotice;
import com.brabezo.eschool.bean.terminal.card.CardNoticeObj;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class CardNoticeSetActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox mOnOffCb;
    private CheckBox mLowPowerCb;

    private final int MSG_LOAD_NOTICE = 0;

    private final int MSG_POST_DATA = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_notice_set);
        mOnOffCb = (CheckBox) findViewById(R.id.cb_check_onoff);
        mLowPowerCb = (CheckBox) findViewById(R.id.cb_check_low_power);
        initHeadView();
        createHandler();
        doLoadData();
    }

    private void initHeadView() {
        mTopBar = new TopBar(this);
        mTopBar.setPathName("通知提醒");
        mTopBar.setCancelClickListenter("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishSelf();
            }
        });

        mTopBar.setSubmitClickListenter("提交", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doPostData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_onoff:
                mOnOffCb.setChecked(!mOnOffCb.isChecked());
                break;
            case R.id.ll_low_power:
                mLowPowerCb.setChecked(!mLowPowerCb.isChecked());
                break;
        }
    }

    @Override
    public void dealHandlerMsg(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_NOTICE:
                dealLoadDataRst(msg);
                break;
            case MSG_POST_DATA:
                dealPostDataRst(msg);
                break;
        }
    }

    public void doLoadData() {
        showProdialog(null, "数据加载中,请稍后....", getPDCancelMsg());

        TerminalPart sc = mApplication.getCurrentUser().getCurChildInfo();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("tid", sc.getId());
        RequestParams reqParams = new RequestParams("http://www.service.example/mobile/terminal_noti", paramMap);
        HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_LOAD_NOTICE, CardNoticeObj.class.getName());
        HttpHelper.getInstance().httpGetTask(cb, reqParams);
    }

    private void dealLoadDataRst(Message msg) {
        hideProdialog();
        switch (msg.arg1) {
            case -49:
                if (msg.obj != null) {
                    CardNoticeObj info = (CardNoticeObj) msg.obj;
                    if (info.getStatus() == 0) {
                        mOnOffCb.setChecked(info.getResult().getNotioo() == 1);
                        mLowPowerCb.setChecked(info.getResult().getNotipl() == 1);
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

    private void doPostData() {
        showProdialog(null, "处理中,请稍后....", null);

        TerminalPart sc = mApplication.getCurrentUser().getCurChildInfo();
        CardNotice cNotice = new CardNotice(mLowPowerCb.isChecked() ? 1 : 0, mOnOffCb.isChecked() ? 1 : 0);
        RequestParams reqParams = new RequestParams("http://www.service.example/mobile/terminal_noti_edit", cNotice.getSetMap(sc.getId()));
        HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_POST_DATA, ResultStr.class.getName());
        HttpHelper.getInstance().httpPostTask(cb, reqParams);
    }

    private void dealPostDataRst(Message msg) {
        hideProdialog();
        switch (msg.arg1) {
            case -49:
                if (msg.obj != null) {
                    ResultStr rst = (ResultStr) msg.obj;
                    if (rst.getStatus() == 0) {
                        AppContext.getInstance().setBadge(1);
                        showShortToast("修改成功");
                        finishSelf();
                    } else {
                        showShortToast("修改失败:" + Utils.getRstFailString(rst.getStatus()));
                    }
                }
                break;
            case -50:
                if (msg.obj != null) {
                    AppException exp = (AppException) msg.obj;
                    exp.makeToast(CardNoticeSetActivity.this);
                }
                break;
        }
    }
}
