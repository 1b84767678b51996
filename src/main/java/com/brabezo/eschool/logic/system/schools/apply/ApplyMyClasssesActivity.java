/*
 * Lists the classes returned by the server and opens MyClasssesDetaillActivity for the tapped
 * class. onCreate creates the handler, the top bar, an empty ClassesListAdapter and the click
 * listener, then calls doClassesName. That method issues a GET request whose parsed
 * ClassesNameList comes back to mHandler with what 0. dealHandlerMsg hands it to
 * dealClassesNameRst, which fills the adapter or reports the error through the top bar.
 */
package com.brabezo.eschool.logic.system.schools.apply;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.ClassesName;
import com.brabezo.eschool.bean.ClassesNameList;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用中心->我的班级页面
 * 
 */
public class ApplyMyClasssesActivity extends BaseActivity {
	private ListView listView;
	private ClassesListAdapter lvAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_classes_list);

		// Must come before doClassesName, whose callback posts its result to mHandler.
		createHandler();
		initHeadView();
		listView = (ListView) findViewById(R.id.classes_detail_list);
		lvAdapter = new ClassesListAdapter(this, new ArrayList<ClassesName>());
		listView.setAdapter(lvAdapter);
		listData();
		doClassesName();
	}

	// -------------------------------------------------- define methods ->

	private void initHeadView() {
		mTopBar = new TopBar(this);
		mTopBar.setPathName("我的班级");
	}
	private void listData(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item's name and id go out as "classname" and "id", the extras the detail
				// screen receives.
				ClassesName cn=lvAdapter.getItem(position);
		        Intent intent=new Intent(ApplyMyClasssesActivity.this,MyClasssesDetaillActivity.class);
		        intent.putExtra("classname",cn.getName());
		        intent.putExtra("id", cn.getId());
		        startActivity(intent);
			}

		});
	}

	// -------------------------------- handler ->

	@Override
	public void dealHandlerMsg(Message msg) {
		switch (msg.what) {
		case 0:
			dealClassesNameRst(msg);
			break;
		default:
			break;
		}
	}

	// ------------------------------------------------- loading Data ->
	public void doClassesName() {
		showProdialog(null, "数据加载中,请稍后....", null);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		RequestParams reqParams = new RequestParams(
				"http://www.eschool-server.example/mobile/dep_lists", paramMap);

		HttpDataCallback cb = new HttpDataCallback(this.mHandler, 0,
				ClassesNameList.class.getName());
		HttpHelper.getInstance().httpGetTask(cb, reqParams);
	}

	private void dealClassesNameRst(final Message msg) {
		hideProdialog();
		// On arg1 -50, obj holds an AppException, which is passed to the top bar with the name
		// "doClassesName". On arg1 -49, the list replaces the rows only when status is 0; other
		// statuses leave the list untouched and show nothing.
		switch (msg.arg1) {
		case -50:
			if (msg.obj != null) {
				AppException exp = (AppException) msg.obj;
				mTopBar.doErrReload(exp, "doClassesName");
			}
			break;
		case -49:
			if (msg.obj != null) {
				ClassesNameList cList = (ClassesNameList) msg.obj;
				if (cList.getStatus() == 0) {
					lvAdapter.setAllItem(cList.getResult());
				}
			}
			break;
		default:
			break;
		}
	}

}
