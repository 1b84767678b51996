/*
 * Shows the current terminal's do-not-disturb periods in a list and lets the user add, edit,
 * delete or switch each one on or off. Each action shows a progress dialog and sends an HTTP
 * request through HttpHelper with a callback tied to mHandler and a message code. dealHandlerMsg
 * routes the reply by msg.what to a result method, which hides the dialog and reads arg1. Add and
 * edit both open CardDisturbAddActivity under INTENT_ADD, and a RESULT_OK return reloads the whole
 * list. mDelPosition, mbuttonView and isRevertingCheck carry state from a request to its reply.
 */
package com.brabezo.eschool.logic.terminal.card;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.ResultStr;
import com.brabezo.eschool.bean.terminal.TerminalPart;
import com.brabezo.eschool.bean.terminal.card.CardDisturb;
import com.brabezo.eschool.bean.terminal.card.CardDisturbList;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.base.BaseListAdapter;
import com.brabezo.eschool.logic.common.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 	卡通免打扰时段界面
 */
public class CardDisturbListActivity extends BaseActivity {

	/**
	 * Each request hands its code to HttpDataCallback, and dealHandlerMsg switches on msg.what to
	 * pick the matching result method.
	 */
	private final int MSG_LOAD_DISTURB_DATA = 0;//获取免打扰时段列表
	private final int MSG_DEL_DISTURB_TIME = 2;// 删除免打扰时段
	private final int MSG_STATUS_DISTURB_TIME = 3;// 设置是否免打扰

	/**
	 * Add and edit use the same request code, so onActivityResult reloads the list after either
	 * one succeeds.
	 */
	private final int INTENT_ADD = 1;

	private ListView listView;
	private CardDisturbListAdapter lvAdapter;
	private TextView disturbText;
	/**
	 * Set by doDelDisturb and read by dealDelDisturbRst, which removes the row at this position
	 * once the server confirms the delete.
	 */
	private int mDelPosition;

	//解决设置存储开关失败时开关来回变化的问题
	private boolean isRevertingCheck;
	/**
	 * Holds the switch from the latest status request, so dealStatusDisturb can flip that same
	 * switch back if the change fails.
	 */
	private CompoundButton mbuttonView;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_disturb_list);

		listView = (ListView) findViewById(R.id.listView);
		disturbText = (TextView) findViewById(R.id.disturbtime_text);
		// The list starts empty and is filled by setAllItem when the list reply arrives.
		lvAdapter = new CardDisturbListAdapter(this, new ArrayList());
		listView.setAdapter(lvAdapter);

		// This runs before doLoadDisturbData because that request's callback posts to mHandler.
		createHandler();
		initHeadView();
		init();
		doLoadDisturbData();
	}

	private void initHeadView() {
		mTopBar = new TopBar(this);
		mTopBar.setPathName("免扰时段");
		mTopBar.setAddClickListenter(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(CardDisturbListActivity.this,
						CardDisturbAddActivity.class);
				Bundle bundle = new Bundle();
				// The add path passes only requestCode, while the edit path passes a title and
				// rec_data instead.
				bundle.putInt("requestCode", INTENT_ADD);
				intent.putExtras(bundle);
				startActivityForResult(intent, INTENT_ADD);

			}
		});

	}

	private void init() {
		lvAdapter.setMyOnCheckedChangeListener(new BaseListAdapter.MyOnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked, int position) {
				// dealStatusDisturb sets isRevertingCheck just before it flips a failed switch back. This
				// swallows that one programmatic change, so the revert is not sent to the server
				// as a new toggle.
				if (isRevertingCheck) {
					isRevertingCheck = false;
					return;
				}

				// Only the most recent switch is kept, so a later toggle replaces the one that an
				// earlier reply would revert.
				mbuttonView = buttonView;

				CardDisturb info = lvAdapter.getItem(position);
				showProdialog(null, "处理中,请稍后....", null);

				Map<String, Object> map = new HashMap<String, Object>();
				// This request takes the tid from getNowTid, while the load and delete requests
				// use getCurChildInfo().getId().
				map.put("tid", mApplication.getNowTid());
				map.put("id", info.getId());
				// A checked switch is sent as "1" and an unchecked one as "0", the same values the
				// adapter reads from getStatus.
				map.put("status", isChecked ? "1" : "0");
				RequestParams reqParams = new RequestParams(
						"https://www.service.example/mobile/disturb_edit", map);
				HttpDataCallback cb = new HttpDataCallback(mHandler,
						MSG_STATUS_DISTURB_TIME, ResultStr.class.getName());
				HttpHelper.getInstance().httpGetTask(cb, reqParams);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				CardDisturb info = lvAdapter.getItem(position);
				// 跳转到免打扰详情界面
				Intent intent = new Intent(CardDisturbListActivity.this,
						CardDisturbAddActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("title", "编辑免打扰时间");
				// The record goes across as a fixed-order array: id, bh, bm, eh, em, week.
				bundle.putStringArray(
						"rec_data",
						new String[] { info.getId(), info.getBh(),
								info.getBm(), info.getEh(), info.getEm(),
								info.getWeek() });
				intent.putExtras(bundle);
				startActivityForResult(intent, INTENT_ADD);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						CardDisturbListActivity.this);

				String[] items = new String[] { "删除" };
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 执行删除操作
						doDelDisturb(position);
					}
				}).show();

				// Returning true consumes the long press, so the delete menu opens without also
				// triggering the edit click.
				return true;
			}
		});

	}

	@Override
	public void dealHandlerMsg(Message msg) {

		switch (msg.what) {
		case MSG_LOAD_DISTURB_DATA:
			dealLoadDisturbDataRst(msg);
			break;
		case MSG_DEL_DISTURB_TIME:
			dealDelDisturbRst(msg);
			break;
		case MSG_STATUS_DISTURB_TIME:
			dealStatusDisturb(msg);
		default:
			break;
		}
	}

	/** 加载免打扰时段列表 */
	public void doLoadDisturbData() {
		// The load dialog gets a cancel message, while the action dialogs pass null.
		showProdialog(null, "数据加载中,请稍后....", getPDCancelMsg());
		TerminalPart sc = mApplication.getCurrentUser().getCurChildInfo();

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("tid", sc.getId());
		RequestParams reqParams = new RequestParams("https://www.service.example/mobile/disturb_lists", paramMap);
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_LOAD_DISTURB_DATA,
				CardDisturbList.class.getName());
		HttpHelper.getInstance().httpGetTask(cb, reqParams);
	}

	private void dealLoadDisturbDataRst(Message msg) {
		hideProdialog();
		// With -49, obj holds the parsed CardDisturbList; with -50, obj holds an AppException.
		switch (msg.arg1) {
		case -49:
			if (msg.obj != null) {
				CardDisturbList cList = (CardDisturbList) msg.obj;
				if (cList.getStatus() == 0) {
					// On a null or empty result the placeholder text is shown and the method
					// returns before setAllItem, so the adapter keeps whatever rows it already
					// held.
					if (cList.getResult() == null || cList.getResult().size() == 0) {
						disturbText.setVisibility(View.VISIBLE);
						return;
					}
					disturbText.setVisibility(View.GONE);
					lvAdapter.setAllItem(cList.getResult());
				} else {
					// A non-zero status shows an error and closes the screen.
					showLongToast("获取出错！");
					finish();
				}
			}
			break;
		case -50:
			if (msg.obj != null) {
				AppException exp = (AppException) msg.obj;
				// The method name is passed so the top bar can offer to retry this load.
				mTopBar.doErrReload(exp, "doLoadDisturbData");
			}
			break;
		}
	}

	/**
	 * 删除免打扰时段
	 */

	public void doDelDisturb(int position) {

		showProdialog(null, "处理中,请稍后....", null);
		mDelPosition = position;
		TerminalPart sc = mApplication.getCurrentUser().getCurChildInfo();

		CardDisturb info = lvAdapter.getItem(position);

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("tid", sc.getId());
		paramMap.put("id", info.getId());
		paramMap.put("sms_ed", 1);
		// The delete is sent as a POST, while the list and status requests use GET.
		RequestParams reqParams = new RequestParams("https://www.service.example/mobile/disturb_del", paramMap);
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_DEL_DISTURB_TIME, ResultStr.class.getName());
		HttpHelper.getInstance().httpPostTask(cb, reqParams);
	}

	private void dealDelDisturbRst(Message msg) {
		hideProdialog();
		switch (msg.arg1) {
		case -49:
			if (msg.obj != null) {
				ResultStr rst = (ResultStr) msg.obj;
				if (rst.getStatus() == 0) {
					//设置消息未读标记
					AppContext.getInstance().setBadge(1);
					showShortToast("删除成功");
					// On success the row is removed from the adapter at the saved position,
					// without reloading from the server.
					lvAdapter.removeItem(mDelPosition);
				}
			}
			break;
		case -50:
			if (msg.obj != null) {
				AppException exp = (AppException) msg.obj;
				exp.makeToast(this);
			}
			break;
		}
	}


	/**
	 * 设置是否取消免打扰
	 */

	private void dealStatusDisturb(Message msg) {
		hideProdialog();
		switch (msg.arg1) {
		case -49:
			if (msg.obj != null) {
				ResultStr rst = (ResultStr) msg.obj;
				if (rst.getStatus() == 0) {
					showShortToast("修改成功");
					//设置消息未读标记
					AppContext.getInstance().setBadge(1);
				} else {
					showShortToast("修改失败");
					// This must come before setChecked below. The listener consumes isRevertingCheck to ignore
					// the revert instead of posting it.
					isRevertingCheck = true;
					mbuttonView.setChecked(mbuttonView.isChecked() ? false : true);
				}
			}
			break;
		case -50:
			if (msg.obj != null) {
				AppException exp = (AppException) msg.obj;
				exp.makeToast(this);

				// A network or parse failure also reverts the switch, using the same guard as the
				// failed-status branch.
				isRevertingCheck = true;
				mbuttonView.setChecked(mbuttonView.isChecked() ? false : true);
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode,

	int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case INTENT_ADD:
			// Only RESULT_OK triggers a reload; any other result leaves the list as it is.
			if (resultCode == RESULT_OK) {// 添加成功
				// 刷新列表
				doLoadDisturbData();
			}
			break;

		}
	}

}
