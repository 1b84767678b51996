/*
 * Loads and shows the attendance records for the current user's current child. onCreate attaches
 * an empty adapter, builds the handler and top bar, then requests page 1. HttpHelper runs the
 * request, and its callback posts the parsed result to mHandler as MSG_LOAD_DATA. BaseActivity's
 * handler passes it to dealHandlerMsg, which hands it to dealLoadDataRst. That method hides the
 * progress dialog, then either offers a reload through the top bar or fills the adapter and
 * toggles the empty-list hint.
 */
package com.brabezo.eschool.logic.attend;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.attend.AttendPosDataList;
import com.brabezo.eschool.bean.terminal.TerminalPart;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 考勤记录列表
 * 
 */
public class AttendListActivity extends BaseActivity{
	// handler msg
	private final int MSG_LOAD_DATA = 0;
	
	private TextView callAtendText;
	private ListView listView;
	private AttendListAdapter lvAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attend_list);
		
		listView = (ListView) findViewById(R.id.listView);
		callAtendText = (TextView) findViewById(R.id.call_attend_text);
		// The adapter starts with no rows so the list is attached before any data arrives;
		// setAllItem later replaces its contents.
		lvAdapter = new AttendListAdapter(this,new ArrayList<>());
		listView.setAdapter(lvAdapter);
		
		// 创建handler
		createHandler();
		// createHandler above must run before doLoadData, because the callback is built with
		// mHandler. The top bar must exist before a result arrives, because the error branch calls
		// mTopBar.doErrReload.
		initHeadView();
		// load data
		doLoadData(1);
	}
	
	private void initHeadView() {
		mTopBar = new TopBar(this);
		mTopBar.setPathName("考勤记录");
	}
		
	@Override
	public void dealHandlerMsg(Message msg) {
		switch (msg.what) {
		case MSG_LOAD_DATA:
			dealLoadDataRst(msg);
			break;
		}
	}
	
	// 重新加载（TopBar.doErrReload 按名字反射调用无参方法）
	public void doLoadData() {
		doLoadData(1);
	}

	// 加载考勤记录列表
	public void doLoadData(int pageNum) {
		// If the user cancels this dialog, the message from getPDCancelMsg reaches the base
		// handler and finishes the screen.
		showProdialog(null, "数据加载中,请稍后....", getPDCancelMsg());
		// Records are requested for the id of the user's current child, sent as tid.
		TerminalPart terminalPart = mApplication.getCurrentUser().getCurChildInfo();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("tid", terminalPart.getId());
		// Every call in this class passes page 1.
		paramMap.put("ipage", pageNum);
		RequestParams reqParams = new RequestParams("http://api.example/mobile/attend_lists", paramMap);
		
		// The response is parsed into the class named here and delivered to mHandler with what set
		// to MSG_LOAD_DATA.
		HttpDataCallback callback = new HttpDataCallback(mHandler ,MSG_LOAD_DATA, AttendPosDataList.class.getName());
		HttpHelper.getInstance().httpGetTask(callback, reqParams);
	}
	private void dealLoadDataRst(Message msg) {
		// The dialog is hidden first, whatever the outcome.
		hideProdialog();
		switch(msg.arg1) {
		case -50: // 网络错误
			if (msg.obj != null) {
				AppException exp = (AppException) msg.obj;
				// The method name given makes a reload call the no-argument doLoadData, which
				// loads page 1.
				mTopBar.doErrReload(exp, "doLoadData");
			}
			break;
		case -49: // 请求成功
			if (msg.obj != null) {
				AttendPosDataList attendPosDataList = (AttendPosDataList) msg.obj;
				// Only status 0 updates the list; any other status shows the server's message as a
				// toast and leaves the rows unchanged.
				if (attendPosDataList.getStatus() == 0) {
					lvAdapter.setAllItem(attendPosDataList.getResult());
					
					// The hint shows when the result is null or has no records, and hides
					// otherwise.
					if (attendPosDataList.getResult() == null || attendPosDataList.getResult().size() == 0) {
						callAtendText.setVisibility(View.VISIBLE);
					} else {
						callAtendText.setVisibility(View.GONE);
					}
					
				} else {
					showShortToast(attendPosDataList.getMsg());
				}
			}
			break;
		}
	}
}
