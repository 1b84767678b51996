/*
 * Drives a two-step phone registration screen: the first step checks a home number and a terminal
 * number and requests an SMS verification code, and the second submits both numbers with that
 * code. Each request goes through HttpHelper with an HttpDataCallback that posts a Message tagged
 * MSG_CAPTCHA or MSG_REGISTER to mHandler, and dealHandlerMsg routes it to the matching result
 * handler. A successful code request swaps the visible layouts, starts a resend countdown and
 * registers a broadcast receiver that fills the code field from incoming message text. A
 * successful registration asks for SMS permissions and, whether they are granted or not, returns
 * the home number to the caller.
 */
package com.brabezo.eschool.logic.system;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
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
import com.brabezo.eschool.util.StringUtils;
import com.brabezo.eschool.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class RegisterActivity extends BaseActivity {

    /**
     * Message what-values that tie each HttpDataCallback to its result handler in dealHandlerMsg.
     */
    private final int MSG_CAPTCHA = 1;
    private final int MSG_REGISTER = 2;
    private EditText mCaptcha;
    private EditText mHomePhoneNumEt, mTPhoneNumEt;
    private Button mCaptchaButton, mSubmitBtn, nextBtn;
    private SMSReciver mSMSReciver;
    private LinearLayout mNumbersLl, mCaptchaLl;
    /**
     * Terminal number as submitted by register(); the permission-success callback later sends the
     * SMS command to this number, so it is set before permissions are requested.
     */
    private String tNumber;

    /**
     * Seconds left before the code button can be used again; it is reset to 59 when the countdown
     * ends so the next request starts fresh.
     */
    private int countdown = 59;
    /**
     * Ticks once per second through mHandler. Over sixty runs it shows 59, 58 … 0 with the button
     * disabled. On the run where countdown is -1 it overwrites the label with the retry text,
     * re-enables the button and stops reposting.
     */
    Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
            mCaptchaButton.setText(countdown + "秒");
            mCaptchaButton.setEnabled(false);

            if (countdown == -1) {
                mCaptchaButton.setEnabled(true);
                mCaptchaButton.setText("重新获取");
                countdown = 59;
            } else {
                countdown--;
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_register);
        createHandler();
        init();
        initHeadView();
    }

    private void init() {
        mNumbersLl = (LinearLayout) findViewById(R.id.register_ll1);
        mCaptchaLl = (LinearLayout) findViewById(R.id.register_ll2);

        mCaptcha = (EditText) findViewById(R.id.register_captcha);
        mHomePhoneNumEt = (EditText) findViewById(R.id.register_homephone);
        mTPhoneNumEt = (EditText) findViewById(R.id.register_phone);
        mCaptcha.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        mHomePhoneNumEt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        mTPhoneNumEt.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        mCaptchaButton = (Button) findViewById(R.id.register_button);
        mSubmitBtn = (Button) findViewById(R.id.register_btn_yes);
        nextBtn = (Button) findViewById(R.id.register_btn_next);

        mCaptchaButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // false selects the first-step checks on both phone numbers; the progress dialog
                // is hidden again in dealHandlerMsg when the reply arrives.
                if (checkPostData(false)) {
                    showProdialog(null, "正在获取验证码,请稍后....", null);
                    getCode();
                }
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (checkPostData(false)) {
                    showProdialog(null, "请稍后....", null);
                    getCode();
                }
            }
        });

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // true checks only that a code was entered, since the numbers were already checked
                // when the code was requested.
                if (checkPostData(true)) {
                    register();
                }
            }
        });
    }

    private void initHeadView() {
        mTopBar = new TopBar(this);
        mTopBar.setPathName("绑定注册");
    }

    @Override
    public void dealHandlerMsg(Message msg) {
        // The progress dialog is dismissed for every reply, success or failure, before the result
        // is examined.
        hideProdialog();
        switch (msg.what) {
            case MSG_CAPTCHA:
                dealCaptchaRequestRst(msg);
                break;

            case MSG_REGISTER:
                dealRegisterRequestRst(msg);
                break;

            default:
                break;
        }
    }

    /**
     * 获得验证码
     */
    private void getCode() {
        // unum carries the home number; the reply is parsed as ResultStr and delivered with what =
        // MSG_CAPTCHA.
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("unum", mHomePhoneNumEt.getText().toString());
        paramMap.put("action", "uadd");
        RequestParams reqParams = new RequestParams("http://www.service.example/mobile/sms_checkcode",
                paramMap);

        HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_CAPTCHA,
                ResultStr.class.getName());

        HttpHelper.getInstance().httpGetTask(cb, reqParams);
    }

    /**
     * 获取验证处理
     *
     * @param msg
     */
    public void dealCaptchaRequestRst(Message msg) {
        // arg1 -50 carries an AppException in obj and -49 a parsed ResultStr; other arg1 values
        // are ignored.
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
                    // Status 0 moves to the code step. Status 3 ends the screen and returns the
                    // number, status 4 only warns about frequency, and any other status shows a
                    // generic failure.
                    if (info.getStatus() == 0) {
                        mNumbersLl.setVisibility(View.GONE);
                        mCaptchaLl.setVisibility(View.VISIBLE);
                        showLongToast("获取验证码成功，请等待短信!");
                        mHandler.post(countdownTask);

                        // 动态注册短信广播接收器（先注销上一次的）
                        if (mSMSReciver != null)
                            this.unregisterReceiver(mSMSReciver);
                        // Only broadcasts with this app-specific action reach the receiver, which
                        // reads the message text from the body extra.
                        this.registerReceiver(mSMSReciver = new SMSReciver(),
                                new IntentFilter(
                                        "com.brabezo.eschool.logic.NEWSMS"));
                    } else if (info.getStatus() == 3) {
                        showLongToast("用户已存在!");
                        finishWithLoginNum();
                    } else if (info.getStatus() == 4) {
                        showLongToast("操作过于频繁,请一分钟后再试!");
                    } else {
                        showShortToast("获取失败!");
                    }
                }
                break;
        }
    }

    /**
     * 注册
     */
    private void register() {
        checkPostData(true);
        showProdialog(null, "正在注册,请稍后....", null);
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("unum", mHomePhoneNumEt.getText().toString());
        // tNumber is captured here so that sendSmsPermissionSuc can address the terminal after the
        // reply.
        paramMap.put("tnum", tNumber = mTPhoneNumEt.getText().toString());
        paramMap.put("smscode", mCaptcha.getText().toString());
        paramMap.put("tmeid", mCaptcha.getText().toString());
        RequestParams reqParams = new RequestParams("http://www.service.example/mobile/user_add",
                paramMap);

        HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_REGISTER,
                ResultStr.class.getName());

        HttpHelper.getInstance().httpGetTask(cb, reqParams);
    }

    /**
     * 注册处理
     *
     * @param msg
     */
    public void dealRegisterRequestRst(Message msg) {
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
                    // On status 0 the permission request with code 100 leads to
                    // sendSmsPermissionSuc or sendSmsPermissionFail, both of which finish the
                    // screen. Statuses 2 and 5 also finish after showing the server message, while
                    // other statuses keep the user here.
                    if (info.getStatus() == 0) {
                        showLongToast("注册成功,密码默认手机后六位！");
                        PermissionGen.with(this).addRequestCode(100)
                                .permissions(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS).request();
                    } else {
                        showLongToast(info.getMsg());
                        if (info.getStatus() == 2 || info.getStatus() == 5) {
                            finishWithLoginNum();
                        }
                    }
                }
                break;
        }
    }

    /**
     * 短信监听获取
     */
    class SMSReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any failure, such as a missing body extra making the matcher throw, is swallowed, so
            // a bad broadcast leaves the code field unchanged.
            try {
                String body = intent.getStringExtra("body");
                // Takes the first run of four or more digits that is at most six long. For a body
                // containing 12345678 and then 4821, the eight-digit run is skipped and 4821 is
                // filled in.
                Pattern p = Pattern.compile("[0-9]{4,}");
                Matcher m = p.matcher(body);

                while (m.find()) {
                    if (m.group(0).length() > 6) {
                        continue;
                    }
                    mCaptcha.setText(m.group(0));
                    break;
                }
            } catch (Exception e) {
            }
        }
    }

    @PermissionSuccess(requestCode = 100)
    public void sendSmsPermissionSuc() {
        // The command text joins a fixed prefix, a code StringUtils derives from tNumber and a
        // fixed suffix, and is sent to the terminal number.
        Utils.sendSMSCmd(tNumber, "#CT"+StringUtils.getSyncSmsCode(tNumber)+"013203.0.113.31:8083");
        finishWithLoginNum();
    }

    @PermissionFail(requestCode = 100)
    private void sendSmsPermissionFail() {
        // Without the permissions the user is told to send the activation message manually, and
        // the screen still closes with the home number.
        showLongToast("发送短信失败，请自行发送激活终端！");
        finishWithLoginNum();
    }

    /**
     * 数据校验
     *
     * @param nextStep 是否是下一步
     * @return 校验是否通过
     */
    private boolean checkPostData(boolean nextStep) {
        // Checks do not stop at the first failure, so every invalid field gets its own error mark
        // and one summary toast is shown.
        boolean rst = true;

        // 检查先登陆号码
        if (!nextStep) {
            if (StringUtils.isEmpty(mHomePhoneNumEt.getText().toString())) {
                mHomePhoneNumEt.setError("号码不能为空!");
                rst = false;
            } else if (!StringUtils.isPhoneNumberValid(mHomePhoneNumEt.getText().toString())) {
                mHomePhoneNumEt.setError("请输入正确的号码!");
                rst = false;
            }

            // 检查终端号码
            if (StringUtils.isEmpty(mTPhoneNumEt.getText().toString())) {
                mTPhoneNumEt.setError("号码不能为空!");
                rst = false;
            } else if (!StringUtils.isPhoneNumberValid(mTPhoneNumEt.getText().toString())) {
                mTPhoneNumEt.setError("请输入正确的号码!");
                rst = false;
            }
        }

        if (nextStep) {
            if (StringUtils.isEmpty(mCaptcha.getText().toString())) {
                mCaptcha.setError("请输入验证码!");
                rst = false;
            }
        }

        if (!rst) {
            showShortToast("有错误，请检查后再提交!");
        }
        return rst;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receiver exists only after a successful code request, so the null check avoids
        // unregistering one that was never registered, which would throw.
        if (mSMSReciver != null)
            this.unregisterReceiver(mSMSReciver);
    }

    /**
     * Hands the entered home number back to the calling activity under the loginNum key with
     * RESULT_OK, then closes the screen.
     */
    private void finishWithLoginNum() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("loginNum", mHomePhoneNumEt.getText().toString());
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finishSelf();
    }

}
