/*
 * Lets the user write a notice or a homework message for chosen classes and posts it to the
 * server. The classes come back from InformSendClassesActivity through onActivityResult, which
 * fills both the shown names and the comma-joined ids. The submit button validates first, then
 * posts to the homework or the notice address, chosen once in initHeadView by whether the
 * launching intent carries a title extra. Both posts report through mHandler under the CLASSNAME
 * code, and dealPostDataRst closes the progress dialog and either finishes with RESULT_OK or shows
 * the server's message.
 */
package com.brabezo.eschool.logic.system.schools.apply;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.ResultStr;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class InformSendActivity extends BaseActivity {
	/**
	 * Serves both as the request code for the class picker and as the handler message code for the
	 * post reply; they do not mix, because one arrives in onActivityResult and the other in
	 * dealHandlerMsg.
	 */
	public static final int CLASSNAME = 0;
	private EditText informEdit;
	private boolean isSendHomeWork;
	private TextView chooseClasses;
	/**
	 * classes holds the display names joined by the picker, and classesId the matching
	 * comma-joined ids that are sent as the class parameter.
	 */
	private String classes,classesId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_apply_sendinform);
		createHandler();
		initHeadView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CLASSNAME:
			// A cancelled picker leaves the earlier selection in place; only RESULT_OK replaces
			// it.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				classes = bundle.getString("classes");
				classesId = bundle.getString("id");
				chooseClasses.setText(classes);
			}
			break;

		default:
			break;
		}
	}

	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.sender_to:
			intent = new Intent(this, InformSendClassesActivity.class);
			startActivityForResult(intent, CLASSNAME);
			break;
		case R.id.sender_name:
			startActivity(InformSendNameActivity.class);
			break;
		default:
			break;
		}
	}

	private void initHeadView() {
		mTopBar = new TopBar(this);
		mTopBar.setPathName("发送通知");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("title")) {
			mTopBar.setPathName(bundle.getString("title"));
			isSendHomeWork = true;
		} else {
			isSendHomeWork = false;
		}

		informEdit = (EditText) findViewById(R.id.inform_edit);
		chooseClasses = (TextView) findViewById(R.id.choose_classes);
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
					if (isSendHomeWork) {
						System.out.println("发送作业==》" + isSendHomeWork);
						doPostHomeWorkData();
					} else {
						System.out.println("发送通知===》" + isSendHomeWork);
						doPostData();
					}
				}
			}
		});
	}

	private boolean checkPostData() {
		boolean flag = true;
		// Every check runs before the method returns, so all problems are flagged in one pass; the
		// class check reads the shown text, not classesId.
		if (StringUtils.isEmpty(chooseClasses.getText().toString())) {
			showLongToast("班级不能为空");
			flag = false;
		}

		String text = informEdit.getText().toString();
		if (StringUtils.isEmpty(informEdit.getText().toString())) {
			informEdit.setError("内容不能为空!");
			flag = false;
		} else if (text.length() > 500) {
			showShortToast("发送内容不大于500字");
			flag = false;
		}
		if (!flag)
			showShortToast("有错误，请检查后再提交!");

		return flag;
	}

	public void doPostHomeWorkData() {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		showProdialog(null, "数据加载中,请稍后....", null);
		paramMap.put("content", informEdit.getText().toString());
		// Homework uses the keys content and class_id, while notices use cont and cids; both send
		// the same text and the same id string.
		paramMap.put("class_id", classesId);
		RequestParams reqParams = new RequestParams("https://www.school-service.example/mobile/homework_add",
				paramMap);
		HttpDataCallback cb = new HttpDataCallback(mHandler, CLASSNAME,
				ResultStr.class.getName());
		HttpHelper.getInstance().httpPostTask(cb, reqParams);
	}

	public void doPostData() {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		showProdialog(null, "数据加载中,请稍后....", null);

		paramMap.put("cont", informEdit.getText().toString());
		paramMap.put("cids", classesId);

		RequestParams reqParams = new RequestParams("https://www.school-service.example/mobile/notice_add",paramMap);
		HttpDataCallback cb = new HttpDataCallback(mHandler, CLASSNAME, ResultStr.class.getName());
		HttpHelper.getInstance().httpPostTask(cb, reqParams);
	}

	@Override
	public void dealHandlerMsg(Message msg) {
		switch (msg.what) {
		case CLASSNAME:
			dealPostDataRst(msg);
			break;
		default:
			break;
		}
	}

	private void dealPostDataRst(Message msg) {
		hideProdialog();
		String errInfo = "";
		switch (msg.arg1) {
		case -50: // request failed
			// On failure, obj, when present, is an AppException that shows its own toast, and the
			// screen stays open.
			if (msg.obj != null) {
				AppException exp = (AppException) msg.obj;
				exp.makeToast(this);
			}
			break;

		case -49: // request succeeded
			ResultStr info = (ResultStr) msg.obj;
			// Status 0 means success: the screen closes with RESULT_OK for its caller. Any other
			// status keeps it open and shows the server's msg, so the user can submit again.
			if (info.getStatus() == 0) {
				Intent it = new Intent();
				it.putExtra("id", info.getResult());
				showShortToast("添加成功");
				setResult(RESULT_OK);
				finishSelf();
			} else {
				errInfo = info.getMsg();
				showShortToast(errInfo);
			}
			break;
		default:
			break;
		}
	}
}
