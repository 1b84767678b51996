/*
 * Lets the user tick any number of classes from a list loaded from the server and hands the
 * selection back to the caller. doLoadClassesData fetches the list with a GET request,
 * dealLoadDataRst fills the adapter, and the adapter's checked-change callback keeps two parallel
 * lists of names and ids in step. Confirming joins them into one display string and one id string,
 * placed in the result bundle under classes and id, which InformSendActivity reads back.
 */
package com.brabezo.eschool.logic.system.schools.apply;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.ClassesName;
import com.brabezo.eschool.bean.ClassesNameList;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.base.BaseListAdapter;
import com.brabezo.eschool.logic.common.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InformSendClassesActivity extends BaseActivity {
	private TextView callAtendText;
	private ListView listView;
	private ClassesChooseListAdapter lvAdapter;
	/**
	 * Handler message code for the reply to the class-list request.
	 */
	private final int MSG_LOAD_DATA = 0;
	/**
	 * checkedNames holds the checked names and checkedIds the matching ids. They are added and removed
	 * together, so their order stays aligned.
	 */
	private List<String> checkedNames = new ArrayList<String>();
	private List<String> checkedIds = new ArrayList<String>();
	private List<ClassesName> listClass = new ArrayList<ClassesName>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inform_send_classes);
		initHeadView();
		listView = (ListView) findViewById(R.id.classes_choose_list);
		// The adapter starts empty and is filled only when a successful class-list reply arrives.
		lvAdapter = new ClassesChooseListAdapter(this,
				new ArrayList<ClassesName>());
		listView.setAdapter(lvAdapter);
		createHandler();
		initHeadView();
		init();
		doLoadClassesData();
		
	}

	private void init() {
		
		lvAdapter.setMyOnCheckedChangeListener(new BaseListAdapter.MyOnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked, int position) {
				ClassesName info = lvAdapter.getItem(position);
				String classesName = info.getName();
				String classesId =  info.getId();
				if (isChecked) {
					// Duplicates are detected by id, so two classes of the same name are both added.
					if (!checkedIds.contains(classesId)) {
						checkedNames.add(classesName);
						checkedIds.add(classesId);
					}
				} else {
					if (checkedIds.contains(classesId)) {
						// The name is removed at the id's index before the id itself is removed;
						// in the other order, indexOf would no longer find the id, return -1, and
						// the name removal would fail.
						checkedNames.remove(checkedIds.indexOf(classesId));
						checkedIds.remove(classesId);
					}
				}
			}
		});
		
	}	

	private void initHeadView() {
		mTopBar = new TopBar(this);
		mTopBar.setPathName("班级选择");
		mTopBar.setCancelClickListenter("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finishSelf();

			}
		});

		mTopBar.setSubmitClickListenter("确认", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing ticked, both strings are empty and the result is still RESULT_OK.
				String sbStr = joinNames(checkedNames);
				String sbStr2 = joinIds(checkedIds);
				System.out.println("sbStr===" + sbStr);
				System.out.println("sbStr===" + sbStr2);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("classes", sbStr);
				bundle.putString("id", sbStr2);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	

	//连接多个id
	private String joinIds(List<String> list) {
		// Joins ids with an ASCII comma and no trailing separator, so ids 3, 7 and 9 give "3,7,9",
		// and an empty list gives an empty string.
		String str = "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			str = list.get(i);
			if (i == list.size() - 1) {
				sb.append(str);
			} else {
				sb.append(str + ",");
			}
		}
		System.out.println("sb====>" + sb.toString());
		return sb.toString();
	}
	//连接多个classesName
	private String joinNames(List<String> list) {
		// Joins the same way as joinIds, but with a full-width comma for display, so names A and B
		// give "A，B".
		String str = "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			str = list.get(i);
			if (i == list.size() - 1) {
				sb.append(str);
			} else {
				sb.append(str + "，");
			}
		}
		System.out.println("sb====>" + sb.toString());
		return sb.toString();
	}

	@Override
	public void dealHandlerMsg(Message msg) {
		switch (msg.what) {
		case MSG_LOAD_DATA:
			dealLoadDataRst(msg);
			break;
		}
	}

	public void doLoadClassesData() {
		showProdialog(null, "数据加载中,请稍后....", null);

		Map<String, Object> paramMap = new HashMap<String, Object>();
		RequestParams reqParams = new RequestParams("https://www.school-service.example/mobile/dep_lists",
				paramMap);
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_LOAD_DATA,
				ClassesNameList.class.getName());
		HttpHelper.getInstance().httpGetTask(cb, reqParams);

	}

	private void dealLoadDataRst(Message msg) {
		hideProdialog();
		switch (msg.arg1) {
		case -49: // request succeeded
			if (msg.obj != null) {
				ClassesNameList cList = (ClassesNameList) msg.obj;

				// A status other than 0 leaves the list empty and shows no message.
				if (cList.getStatus() == 0) {
					lvAdapter.setAllItem(cList.getResult());
				}
			}
			break;
		case -50: // request failed
			if (msg.obj != null) {
				AppException exp = (AppException) msg.obj;
				// On failure, the top bar is given the exception together with the name of the
				// loading method instead of a toast.
				mTopBar.doErrReload(exp, "doLoadClassesData");
			}
			break;

		default:
			break;
		}

	}

}
