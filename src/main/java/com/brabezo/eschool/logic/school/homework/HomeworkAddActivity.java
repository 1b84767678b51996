/*
 * Collects homework content and a class value, checks that neither is empty, and posts them. The
 * reply returns through mHandler under HOMEWORK_ADD. On status 0 it sets the badge, returns
 * RESULT_OK with the server's result as the "id" extra, and finishes. Errors only toast and leave
 * the form open for another try.
 */
package com.brabezo.eschool.logic.school.homework;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.ResultStr;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.logic.system.HomeSetActivity;
import com.brabezo.eschool.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class HomeworkAddActivity extends BaseActivity {
	private EditText content;
	private EditText className;
	/**
	 * what code given to the callback, which dealHandlerMsg must match for the reply to be
	 * handled.
	 */
	private final int HOMEWORK_ADD = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_add);
		createHandler();
		initHeadView();
		initView();
	}

	private void initView() {
		content = (EditText) findViewById(R.id.homework_content);
		className = (EditText) findViewById(R.id.homework_classname);
	}

	private void initHeadView() {
		mTopBar = new TopBar(this);
		mTopBar.setPathName("添加作业");
		mTopBar.setCancelClickListenter("取消", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finishSelf();
			}
		});
		mTopBar.setSubmitClickListenter("提交", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Content is checked before class, so only one toast shows per tap. Input is not
				// trimmed, so text made only of spaces passes.
				if (content.getText().toString().isEmpty()) {
					Toast.makeText(HomeworkAddActivity.this, "作业不能为空",
							Toast.LENGTH_LONG).show();
					return;
				} else if (className.getText().toString().isEmpty()) {
					Toast.makeText(HomeworkAddActivity.this, "班级不能为空",
							Toast.LENGTH_LONG).show();
					return;
				} else {
					doPostData();
				}
			}
		});
	}

	@Override
	public void dealHandlerMsg(Message msg) {
		switch (msg.what) {
		case HOMEWORK_ADD:
			dealPostDataRst(msg);
			break;
		default:
			break;
		}
	}

	public void doPostData() {
		showProdialog(null, "处理中,请稍后....", null);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("content", content.getText().toString());
		// The class field text is sent verbatim as class_id.
		paramMap.put("class_id", className.getText().toString());

		RequestParams reqParams = new RequestParams(
				"http://www.school-service.example/mobile/homework_add", paramMap);
		HttpDataCallback cb = new HttpDataCallback(mHandler, HOMEWORK_ADD,
				ResultStr.class.getName());
		HttpHelper.getInstance().httpPostTask(cb, reqParams);
	}

	public void dealPostDataRst(Message msg) {
		hideProdialog();
		// Hidden before branching, so the dialog closes on every arg1 outcome.
		switch (msg.arg1) {
		case -50:
			if (null != msg.obj) {
				AppException exp = (AppException) msg.obj;
				exp.makeToast(this);
			}
			break;
		case -49:
			if (null != msg.obj) {
				ResultStr info = (ResultStr) msg.obj;
				if (info.getStatus() == 0) {
					AppContext.getInstance().setBadge(HomeSetActivity.BANGE_ONE);
					Intent it = new Intent();
					// A non-empty result shows the edit toast and an empty one shows the add
					// toast; either way the result goes out as "id".
					if (!TextUtils.isEmpty(info.getResult())) {
						it.putExtra("id", info.getResult());
						showShortToast("编辑成功");
					} else {
						it.putExtra("id", info.getResult());
						showShortToast("添加成功");
					}
					// RESULT_OK lets a caller waiting through startActivityForResult react, for
					// example by reloading.
					setResult(RESULT_OK, it);
					finishSelf();
				} else {
					// The non-zero status is turned into text by Utils.getRstFailString, and the
					// activity stays open.
					showShortToast("操作失败:" + Utils.getRstFailString(info.getStatus()));
				}
			}
			break;
		default:
			break;
		}
	}
}
