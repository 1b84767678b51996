/*
 * Shows the current child's homework list and lets the user refresh it, delete an item by long
 * press and, for school-role users, open a send screen. Each request goes through HttpHelper with
 * an HttpDataCallback bound to mHandler. The reply comes back as a Message to dealHandlerMsg,
 * which routes it by its what code: 1 for the list load and 3 for a delete. The msg.arg1 value
 * then tells an error (-50, AppException) apart from a parsed result (-49). createHandler must run
 * before any request, because every callback captures mHandler.
 */
package com.brabezo.eschool.logic.school.homework;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.ResultStr;
import com.brabezo.eschool.bean.school.homework.HomeWork;
import com.brabezo.eschool.bean.school.homework.HomeWorkList;
import com.brabezo.eschool.bean.terminal.TerminalPart;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.logic.common.widget.refreshlistview.PullToRefreshLayout;
import com.brabezo.eschool.logic.system.HomeSetActivity;
import com.brabezo.eschool.logic.system.schools.apply.InformSendActivity;
import com.brabezo.eschool.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeWorkListActivity extends BaseActivity {
	private ListView listView;
	private HomeWorkListAdapter mAdapter;
	private SwipeRefreshLayout srl;
	private PullToRefreshLayout ptrl;
	private TextView homeWorkText;
	/**
	 * Request code for the send screen, matched again in onActivityResult.
	 */
	private final int INTENT_ADD = 1;
	/**
	 * Row chosen for deletion, kept until the asynchronous delete reply arrives, because that
	 * reply Message carries no position.
	 */
	private int mDelPosition;
	/**
	 * Set once in onCreate and decides whether the top bar gets an add action.
	 */
	private boolean isSchool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_content_chat);
		// Defaults to false, so the add action stays hidden unless the role flag was stored.
		isSchool = Utils.readSharedPreferences("userRole", "isscahool", false);
		// Must precede doLoadInit, since the load callback is built with mHandler.
		createHandler();
		initHeadView();
		initBodyView();
		doLoadInit();
	}

	private void initHeadView() {
		mTopBar = new TopBar(this);
		mTopBar.setPathName("作业");
		// Non-school users get no add listener at all.
		if (isSchool) {
			mTopBar.setAddClickListenter(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(HomeWorkListActivity.this,
							InformSendActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", "发送作业");
					intent.putExtras(bundle);
					startActivityForResult(intent, INTENT_ADD);
				}
			});
		}
	}

	private void initBodyView() {
		listView = (ListView) findViewById(R.id.message_voice_chat_list);
		srl = (SwipeRefreshLayout) findViewById(R.id.message_voice_chat_swipe);
		homeWorkText = (TextView) findViewById(R.id.school_infor_text);
		homeWorkText.setText("暂无数据");
		// Hidden until a load reports no items or a failure status.
		homeWorkText.setVisibility(View.GONE);
		srl.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light,
				android.R.color.holo_red_light);
		srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Swipe goes through doLoadInit, so the progress dialog shows as well;
				// dealLoadAllListRst clears both the spinner and the dialog.
				doLoadInit();
			}
		});
		// Starts empty and is filled only by a successful list reply.
		mAdapter = new HomeWorkListAdapter(this, new ArrayList<HomeWork>());
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Toast.makeText(HomeWorkListActivity.this,
						"点击了第" + (position + 1) + "个item", Toast.LENGTH_SHORT)
						.show();
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The captured final position makes the dialog delete exactly the long-pressed
				// row; which is ignored because the only option is delete.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						HomeWorkListActivity.this);
				builder.setItems(new String[] { "删除" },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								doDelHomeWork(position);
							}
						}).show();
				// Returning true consumes the long press, so the item click toast does not fire as
				// well.
				return true;
			}
		});
	}

	@Override
	public void dealHandlerMsg(Message msg) {
		// These codes match the ones passed to HttpDataCallback; case 2 is never produced by a
		// request in this class.
		switch (msg.what) {
		case 1:
			dealLoadAllListRst(msg);
			break;
		case 2:
			dealLoadHistoryListRst(msg);
			break;
		case 3:
			dealDelHomeWorkRst(msg);
			break;
		default:
			break;
		}
	}

	public void doLoadInit() {
		showProdialog(null, "数据加载中,请稍后....", null);
		doLoadAllList();
	}

	private void doLoadAllList() {
		// The list is scoped to the selected child, whose id is sent as tid.
		TerminalPart sc = mApplication.getCurrentUser().getCurChildInfo();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("tid", sc.getId());
		RequestParams reqParams = new RequestParams(
				"http://www.school-service.example/mobile/homework_lists", paramMap);
		// The class name tells the callback which type to parse the reply into, and 1 is the what
		// code it posts back.
		HttpDataCallback cb = new HttpDataCallback(mHandler, 1,
				HomeWorkList.class.getName());
		HttpHelper.getInstance().httpGetTask(cb, reqParams);
	}

	private void dealLoadAllListRst(Message msg) {
		// Spinner and dialog are cleared first, so the screen never stays busy whatever arg1
		// holds.
		srl.setRefreshing(false);
		hideProdialog();
		switch (msg.arg1) {
		case -50:
			if (null != msg.obj) {
				AppException exp = (AppException) msg.obj;
				exp.makeToast(this);
			}
			break;
		case -49:
			if (null != msg.obj) {
				HomeWorkList list = (HomeWorkList) msg.obj;
				// Status 0 replaces the whole list rather than appending, so repeated refreshes
				// never duplicate rows.
				if (list.getStatus() == 0) {

					mAdapter.removeAllItem();
					mAdapter.addAllItem(list.getResult());
					// Both a null and an empty result show the no-data text.
					if (list.getResult() == null
							|| list.getResult().size() == 0) {
						homeWorkText.setVisibility(View.VISIBLE);
					} else {
						homeWorkText.setVisibility(View.GONE);
					}
				} else {
					homeWorkText.setVisibility(View.VISIBLE);
					showShortToast(list.getMsg());
				}
			}
			break;
		default:
			break;
		}
	}

	private void doLoadHistoryList() {
	}

	private void dealLoadHistoryListRst(Message msg) {

	}

	public void doDelHomeWork(int position) {
		showProdialog(null, "处理中,请稍后....", null);
		// Read back by dealDelHomeWorkRst to remove the same row once the server confirms.
		mDelPosition = position;
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("id", mAdapter.getItem(position).getId());
		RequestParams reqParams = new RequestParams(
				"http://www.school-service.example/mobile/homework_del", paramMap);
		HttpDataCallback cb = new HttpDataCallback(mHandler, 3,
				ResultStr.class.getName());
		HttpHelper.getInstance().httpPostTask(cb, reqParams);
	}

	private void dealDelHomeWorkRst(Message msg) {
		hideProdialog();
		switch (msg.arg1) {
		case -50:
			if (null != msg.obj) {
				AppException exp = (AppException) msg.obj;
				exp.makeToast(this);
			}
			break;
		case -49:
			if (null != msg.obj) {
				ResultStr rst = (ResultStr) msg.obj;
				// Only status 0 removes the row and sets the badge; any other status just closes
				// the dialog.
				if (rst.getStatus() == 0) {
					showShortToast("删除成功");
					mAdapter.removeItem(mDelPosition);
					AppContext.getInstance().setBadge(HomeSetActivity.BANGE_ONE);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case INTENT_ADD:
			// Reloads without the progress dialog, and only on RESULT_OK; a cancelled send leaves
			// the list as it was.
			if (resultCode == RESULT_OK) {
				doLoadAllList();
			}
			break;
		default:
			break;
		}
	}
}
