/*
 * Lists the students of one class. The class name and id come from the launching intent, a GET
 * request with that id as cid returns a StudentList through mHandler, and the records fill the
 * adapter. A feedback text appears when the reply is empty or reports a non-zero status.
 */
package com.brabezo.eschool.logic.system.schools.apply;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.student.Student;
import com.brabezo.eschool.bean.student.StudentList;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 要加载的展示班级中的学生列表信息
 * 
 */

public class MyClasssesDetaillActivity extends BaseActivity {
	private String classes;
	private String classesId;
	private TextView FeedBackText;

	private ListView listView;
	private ClassesDetailListAdapter lvAdapter;
	private List<Student> listClass = new ArrayList<Student>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_classes_list);
		// Created before doStudentDitail, whose callback posts its reply to mHandler.
		createHandler();
		// Must run before doStudentDitail because it sets classesId, which is sent as cid.
		initHeadView();
		FeedBackText = (TextView) findViewById(R.id.feed_back_text);

		listView = (ListView) findViewById(R.id.classes_detail_list);
		lvAdapter = new ClassesDetailListAdapter(this, new ArrayList<Student>());
		listView.setAdapter(lvAdapter);
		doStudentDitail();

	}

	private void initHeadView() {

		mTopBar = new TopBar(this);

		Intent intent = getIntent();
		classes = intent.getStringExtra("classname");
		classesId = intent.getStringExtra("id");
		mTopBar.setPathName(classes+"详情列表");

	}

	@Override
	public void dealHandlerMsg(Message msg) {
		switch (msg.what) {
		case 0:
			dealStudentDitailRst(msg);
			break;
		default:
			break;
		}

	}

	// 访问网络获取学生列表

	public void doStudentDitail() {
		showProdialog(null, "数据加载中,请稍后....", null);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("cid", classesId);
		RequestParams reqParams = new RequestParams(
				"https://www.school-api.example/mobile/dep_stu_lists", paramMap);
		HttpDataCallback cb = new HttpDataCallback(mHandler,
				0, StudentList.class.getName());
		HttpHelper.getInstance().httpGetTask(cb, reqParams);
	}

	private void dealStudentDitailRst(Message msg) {
		hideProdialog();
		// On -50 the obj field carries an AppException, and on -49 it carries the parsed
		// StudentList. Any other arg1 code is ignored apart from closing the dialog.
		switch (msg.arg1) {
		// 请求失败
		case -50: {
			if (msg.obj != null) {
				AppException exp = (AppException) msg.obj;
				mTopBar.doErrReload(exp, "doStudentDitail");
			}
			break;
		}
		// 请求成功
		case -49: {
			if (msg.obj != null) {
				StudentList cList = (StudentList) msg.obj;
				if (cList.getStatus() == 0) {

					lvAdapter.setAllItem(cList.getResult());
					// The feedback text serves as the empty-list notice: it shows for a null or
					// empty result and hides otherwise, so it reflects only the latest successful
					// reply.
					if (cList.getResult() == null
							|| cList.getResult().size() == 0) {
						FeedBackText.setVisibility(View.VISIBLE);
					} else {
						FeedBackText.setVisibility(View.GONE);
					}
				} else {
					// A non-zero status leaves the adapter untouched, shows the feedback text and
					// displays the server's message in a toast.
					FeedBackText.setVisibility(View.VISIBLE);
					showShortToast(cList.getMsg());

				}
			}
			break;
		}
		}
	}
}
