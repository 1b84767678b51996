package com.brabezo.eschool.logic.terminal.card;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.ResultStr;
import com.brabezo.eschool.bean.terminal.TerminalPart;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.SingleChoiceListDlg;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.util.StringUtils;
import com.brabezo.eschool.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class CardMonitorSetActivity extends BaseActivity {
    private LinearLayout mMonitorMinLl;
    private TextView mMonitorMinEt;
    private EditText mCallNumEt;

    private final int MSG_POST_MONITOR_CFG = 1;


    private int minIndex;
    private String[] minsArr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_monitor_set);
        mMonitorMinLl = (LinearLayout) findViewById(R.id.ll_monitor_min);
        mMonitorMinEt = (TextView) findViewById(R.id.et_monitor_min);
        mCallNumEt = (EditText) findViewById(R.id.et_call_num);

        createHandler();
        initHeadView();

        mMonitorMinLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMonitorMinListDlg();
            }

        });
        minIndex = 3;
        minsArr = getResources().getStringArray(R.array.card_monitor_mins);
        mMonitorMinEt.setText(minsArr[minIndex]);
    }

    private void initHeadView() {
        mTopBar = new TopBar(this);
        mTopBar.setPathName("亲情倾听");

        mTopBar.setCancelClickListenter("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishSelf();
            }
        });

        mTopBar.setSubmitClickListenter("提交", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkPostData()) {
                    doPostData();
                }
            }
        });
    }

    private void showMonitorMinListDlg() {

        if (minsArr != null && minsArr.length > 0) {
            SingleChoiceListDlg dlg = new SingleChoiceListDlg.Builder(CardMonitorSetActivity.this).setTitle("监听时间(分钟)").setSingleChoiceItems(minsArr, minIndex, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dlg, int position) {
                    minIndex = position;
                    if (minIndex != 0)
                        mMonitorMinEt.setText(minsArr[position]);
                    else {
                        mMonitorMinEt.setText("0");
                    }
                    dlg.dismiss();
                }
            }).create();
            dlg.show();
        }
    }

    @Override
    public void dealHandlerMsg(Message msg) {
        switch (msg.what) {
            case MSG_POST_MONITOR_CFG:
                dealPostDataRst(msg);
                break;
        }
    }

    private boolean checkPostData() {
        boolean flag = true;

        int phoneLen = mCallNumEt.getText().toString().length();

        if (StringUtils.isEmpty(mMonitorMinEt.getText().toString())) {
            mMonitorMinEt.setError("监听时间不能为空");
            flag = false;
        }

        if (StringUtils.isEmpty(mCallNumEt.getText().toString())) {
            mCallNumEt.setError("呼叫号码不能为空");
            flag = false;

        } else if (!StringUtils.isPhoneLen(phoneLen)) {
            mCallNumEt.setError("请输入正确的呼叫号码");
            flag = false;
        }

        if (!flag) {
            showShortToast("有错误，请检查后再提交");
        }

        return flag;
    }

    private void doPostData() {
        showProdialog(null, "处理中,请稍后....", null);

        TerminalPart sc = mApplication.getCurrentUser().getCurChildInfo();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("tid", sc.getId());
        paramMap.put("time", mMonitorMinEt.getText().toString());
        paramMap.put("num", mCallNumEt.getText().toString());
        paramMap.put("sms_ed", 1);
        RequestParams reqParams = new RequestParams("http://www.service.example/mobile/call_silent", paramMap);
        HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_POST_MONITOR_CFG, ResultStr.class.getName());
        HttpHelper.getInstance().httpPostTask(cb, reqParams);
    }

    private void dealPostDataRst(Message msg) {
        hideProdialog();
        switch (msg.arg1) {
            case -49:
                if (msg.obj != null) {
                    ResultStr rst = (ResultStr) msg.obj;
                    if (rst.getStatus() == 0) {
                        TerminalPart sc = mApplication.getCurrentUser().getCurChildInfo();
                        Utils.sendSMSCmd(sc.getNumber(), "#CT" + StringUtils.getSyncSmsCode(sc.getNumber()) + "013203.0.113.31:8083");
                        showShortToast("请等待电话呼入!");
                        finishSelf();
                    } else {
                        showShortToast("设置失败:" + Utils.getRstFailString(rst.getStatus()));
                    }
                }
                break;
            case -50:
                if (msg.obj != null) {
                    AppException exp = (AppException) msg.obj;
                    exp.makeToast(CardMonitorSetActivity.this);
                }
                break;
        }
    }

}
