/*
 * Sends a call-dial request for the current watch. The submit button validates the entered number,
 * then posts it with the child's tid. On a reply with status 0 it sends an SMS command to the
 * watch's number and closes the screen. Request and reply meet through mHandler under
 * MSG_POST_CALL_DAIL.
 */
package com.brabezo.eschool.logic.terminal.card;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.ResultStr;
import com.brabezo.eschool.bean.terminal.TerminalPart;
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
 * 手表 - 指定通话
 */
public class CardCallDailActivity extends BaseActivity
{
    // 定义Handler消息标志
    private final int MSG_POST_CALL_DAIL = 1;
    
    private EditText mCallNumEt;            // 呼叫号码

    /*** 构造函数 */
    public CardCallDailActivity()
    {
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_call_dail);        
        mCallNumEt = (EditText) findViewById(R.id.et_call_num);       
        createHandler();
        initHeadView();
    }
    
    /*** 初始化页头视图 */
    private void initHeadView()
    {
        mTopBar = new TopBar(this);
        mTopBar.setPathName("指定通话");
        mTopBar.setCancelClickListenter("取消", new View.OnClickListener() {
	        @Override
	        public void onClick(View v)
	        {
	        	// Cancel closes the screen without sending anything.
	        	finishSelf();
	        }
        });
        mTopBar.setSubmitClickListenter("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // doPostData runs only when every check passes.
                if (checkPostData())
                    doPostData();
            }
        });
    }

    @Override
    public void dealHandlerMsg(Message msg)
    {
        switch (msg.what)
        {
            case MSG_POST_CALL_DAIL:
                dealPostDataRst(msg);
                break;

            default:
                break;
        }
    }

    /*** 检查提交的数据 */
    private boolean checkPostData()
    {
        boolean flag = true;
        
        int phoneLen = mCallNumEt.getText().toString().length();
        // Emptiness is checked first, and only non-empty input reaches the length check, so the
        // field gets at most one error.
        if (StringUtils.isEmpty(mCallNumEt.getText().toString())) {
        	mCallNumEt.setError("呼叫号码不能为空");
            flag = false;
        } else if (!StringUtils.isPhoneLen(phoneLen)) {
        	mCallNumEt.setError("请输入正确的呼叫号码");
            flag = false;
        }
        
        // Field errors sit on the EditText itself; the toast is one summary for any failure.
        if (!flag)
            showShortToast("有错误，请检查后再提交");
        return flag;
    }
    
    /*** 执行数据请求 */
    @SuppressWarnings("rawtypes") 
    private void doPostData()
    {
        showProdialog(null, "处理中,请稍后....", null);
        TerminalPart sc = mApplication.getCurrentUser().getCurChildInfo();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("tid", sc.getId());
        paramMap.put("num", mCallNumEt.getText().toString());
        paramMap.put("sms_ed", 1);
        RequestParams reqParams = new RequestParams("https://api.watch-service.example/mobile/call_dail", paramMap);
        HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_POST_CALL_DAIL, ResultStr.class.getName());
        HttpHelper.getInstance().httpPostTask(cb, reqParams);
    }
    
    /*** 处理提交的数据 */
    private void dealPostDataRst(Message msg)
    {
        hideProdialog();
        // -50 brings an AppException and -49 a ResultStr; a non-zero status leaves the screen open
        // with no message.
        switch (msg.arg1)
        {
            case -50:
                if (msg.obj != null)
                {
                    AppException exp = (AppException) msg.obj;
                    exp.makeToast(this);
                }
                break;

            case -49:
                if (msg.obj == null)
                    break;
                ResultStr rst = (ResultStr) msg.obj;
                if (rst.getStatus() == 0)
                {
                	TerminalPart sc = mApplication.getCurrentUser().getCurChildInfo();
                	// The SMS body joins the "#CT" prefix, a code that StringUtils.getSyncSmsCode
                	// derives from the watch's number, and a fixed suffix. It is sent to that same
                	// number only after the server accepts the request.
                	Utils.sendSMSCmd(sc.getNumber(), "#CT" + StringUtils.getSyncSmsCode(sc.getNumber()) + "013203.0.113.31:8083");
                    finishSelf();
                }
                break;

            default:
                break;
        }
    }
}
