/*
 * Shows the detail page of one notice in a WebView, loading a server page built from the "id"
 * extra. Each page start arms a repeating timer whose task only posts message 1 to mHandler, which
 * leads to dealHandlerMsg and dealLoadFailRst. The WebViewClient callbacks set sucFlag and
 * errFlag. When the timer first fires, dealLoadFailRst cancels it and, unless sucFlag is true by
 * then, asks the top bar to offer a reload through doLoadData. onStop cancels any pending timer.
 */
package com.brabezo.eschool.logic.notice;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NoticeInfoActivity extends BaseActivity {
    private WebView webView;
    /**
     * Delay before the first timer check and the period between checks: 10000 / 2 = 5000 ms.
     */
    private long timeout = 10000 / 2;
    private Timer timer;
    /**
     * True once a page finished without a recorded error, or once a link was followed;
     * dealLoadFailRst reads it to decide whether to show the reload prompt.
     */
    private boolean sucFlag;
    private boolean errFlag; // 本次加载出错
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_info);
        createHandler();
        initHeadView();

        Intent intent = getIntent();
        // getExtras() is used without a null check, so the activity must be started with an Intent
        // carrying an "id" string, as NoticeListActivity does.
        String id = intent.getExtras().getString("id");

        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("id", id);
        RequestParams reqParams = new RequestParams("http://www.school-service.example/mobile/notice_info", paramMap);
        // Kept in a field so doLoadData can load the same page again on reload.
        url = reqParams.getUrlStrParams();

        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A new load starts clean; only onReceivedError during this load sets it again.
                errFlag = false;
                // Any timer from an earlier load is cancelled first, so only one timeout check is
                // pending at a time.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                TimerTask tt = new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }
                };
                timer.schedule(tt, timeout, timeout);
                showProdialog(null, "数据加载中,请稍后....", getPDCancelMsg());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this WebView rather than an external browser; following one
                // counts as success, so a later timer fire shows no reload prompt.
                sucFlag = true;
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished also fires after a failed load, so success is taken from errFlag
                // rather than assumed.
                sucFlag = !errFlag;
                hideProdialog();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                sucFlag = false;
                errFlag = true;
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        doLoadData();
    }

    private void initHeadView() {
        mTopBar = new TopBar(this);
        mTopBar.setPathName("通知详情");
    }

    @Override
    public void dealHandlerMsg(Message msg) {
        switch (msg.what) {
            case 1:
                dealLoadFailRst(msg);
                break;
        }
    }

    public void doLoadData() {
        webView.loadUrl(url);
    }

    private void dealLoadFailRst(Message msg) {
        hideProdialog();
        // Cancelling on the first fire turns the repeating schedule into a single check.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        if (!sucFlag) {
            mTopBar.doErrReload(AppException.http(null), "doLoadData");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

}
