/*
 * Manages the contact numbers of the current user's selected terminal. On creation it fetches the
 * contact list, shows the SOS entry in a header field and the other entries in a list. The user
 * can add a family number, delete one by long press, or change the SOS number. Add and SOS input
 * is collected in AddPhoneNumActivity, and its result returns through onActivityResult, which
 * starts a POST. Each request goes through HttpHelper with an HttpDataCallback posting to
 * mHandler, and dealHandlerMsg routes by msg.what to a result handler that first hides the
 * progress dialog.
 */
package com.brabezo.eschool.logic.terminal.card;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.ResultStr;
import com.brabezo.eschool.bean.terminal.TerminalPart;
import com.brabezo.eschool.bean.terminal.card.CardContact;
import com.brabezo.eschool.bean.terminal.card.CardContactList;
import com.brabezo.eschool.bean.terminal.card.CardKeys;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CardContactActivity extends BaseActivity {
	private ListView mListView;
	private TextView tvKeySos;
	private LinearLayout sosChanged;
	private CardContactListAdapter mCardContactListAdapter;

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult, sit beside the MSG_
	 * values that each callback posts as msg.what and that dealHandlerMsg switches on.
	 */
	private final int INTENT_ADD_PHONE = 1;
	/**
	 * Name and number of a pending add, kept so dealAddFamilyNumRst can build the new row once the
	 * server replies.
	 */
	private String addNum;
	private String addName;
	/**
	 * Adapter position of the pending delete; dealDelFamilyRst removes this row on success, so it
	 * refers to the list as it stood when the request was sent.
	 */
	private int mDelPosition;

	private final int MSG_ADD_FAMILY_NUM = 2;
	private final int MSG_DEL_FAMILY = 3;
	private final int MSG_KEYS = 0;
	private final int MSG_SOS_SET = 5;
	private final int INTENT_CHANGE_SOS = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_contact);
		// The handler is created before doLoadData because the load callback posts to mHandler,
		// and init runs first so the adapter and tvKeySos exist when the result is handled.
		createHandler();
		initHeadView();
		init();
		doLoadData();
	}

	public void initHeadView() {
		mTopBar = new TopBar(this);
		mTopBar.setPathName("号码设置");
		// The top bar's add button opens the add-number form.
		mTopBar.setAddClickListenter(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showAddNumDlg();
			}
		});
	}

	/**
	 * Opens AddPhoneNumActivity with one numeric field; the typed number comes back under
	 * KEY_INPUT1 with request code INTENT_CHANGE_SOS.
	 */
	private void showChangSOSDlg() {
		Intent intent = new Intent();
		intent.setClass(this, AddPhoneNumActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("KEY_TITLE", "更改sos号码");
		bundle.putString("KEY_INPUT1", "sos号码: ");
		bundle.putInt("KEY_INPUT1_TYPE", InputType.TYPE_CLASS_NUMBER);
		bundle.putString("KEY_EX_TEXT", "输入后，点击完成即可");
		intent.putExtras(bundle);
		startActivityForResult(intent, INTENT_CHANGE_SOS);
	}

	/**
	 * Opens AddPhoneNumActivity with a nickname field (KEY_INPUT1) and a numeric number field
	 * (KEY_INPUT2); onActivityResult reads the same keys back under INTENT_ADD_PHONE.
	 */
	private void showAddNumDlg() {
		Intent intent = new Intent();
		intent.setClass(this, AddPhoneNumActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("KEY_TITLE", "添加亲情号码");
		bundle.putString("KEY_INPUT1", "昵称：");
		bundle.putString("KEY_INPUT2", "亲情号码: ");
		bundle.putInt("KEY_INPUT2_TYPE", InputType.TYPE_CLASS_NUMBER);
		bundle.putString("KEY_EX_TEXT", "输入后，点击完成即可");
		intent.putExtras(bundle);
		startActivityForResult(intent, INTENT_ADD_PHONE);
	}

	private void init() {
		mListView = (ListView) findViewById(R.id.listView);
		sosChanged = (LinearLayout) findViewById(R.id.sos_changed);
		tvKeySos = (TextView) findViewById(R.id.tv_key_sos);
		sosChanged.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChangSOSDlg();
			}
		});
		// Starts empty; dealLoadDataRst replaces its content with setAllItem once the list
		// arrives.
		mCardContactListAdapter = new CardContactListAdapter(this,new ArrayList<CardContact>());
		mListView.setAdapter(mCardContactListAdapter);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CardContactActivity.this);
                builder.setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doDelContact(position);
                            }
                        })
                        .show();
                return true;
            }
        });
	}

	@Override
	public void dealHandlerMsg(Message msg) {
		switch (msg.what) {
		case MSG_KEYS:
			dealLoadDataRst(msg);
			break;
		case MSG_ADD_FAMILY_NUM:
			dealAddFamilyNumRst(msg);
			break;
		case MSG_DEL_FAMILY:
			dealDelFamilyRst(msg);
			break;
		case MSG_SOS_SET:
			dealChangeSOSNumRst(msg);
			break;
		}
	}

	/**
	 * Fetches the contact list of the selected terminal, sent as tid, by GET; the parsed
	 * CardContactList returns as MSG_KEYS.
	 */
	public void doLoadData() {
		showProdialog(null, "数据加载中,请稍后....", getPDCancelMsg());
		TerminalPart sc = mApplication.getCurrentUser().getCurChildInfo();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("tid", sc.getId());
		RequestParams reqParams = new RequestParams(
				"https://api.service.example/mobile/contact_lists", paramMap);
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_KEYS,
				CardContactList.class.getName());
		HttpHelper.getInstance().httpGetTask(cb, reqParams);
	}

	public void dealLoadDataRst(Message msg) {
		hideProdialog();
		// -50: request failed, -49: request succeeded
		switch (msg.arg1) {
		case -50:
			if (msg.obj != null) {
				AppException exp = (AppException) msg.obj;
				// On failure the top bar receives the error together with the name doLoadData.
				mTopBar.doErrReload(exp, "doLoadData");
			}
			break;

		case -49:
			if (msg.obj != null) {
				CardContactList cList = (CardContactList) msg.obj;
				if (cList.getStatus() == 0) {
					// A contact whose sosflag is "0" is the SOS number: its number goes into
					// tvKeySos and it is removed from the result so it does not also appear as a
					// list row.
					for (int i = 0; i < cList.getResult().size(); i++) {
						if (cList.getResult().get(i).getSosflag().equals("0")) {
							tvKeySos.setText(cList.getResult().get(i)
									.getNumber());
							cList.getResult().remove(i);
						}
					}
					// Only a status of 0 replaces the adapter content; any other status leaves the
					// list as it was, without a message.
					mCardContactListAdapter.setAllItem(cList.getResult());
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Posts the new SOS number for the selected terminal; the parameters come from
	 * CardKeys.getSetMap, built with an empty first value and the number.
	 */
	public void doChangeSOSNum(String num) {
		showProdialog(null, "处理中,请稍后....", null);
		TerminalPart sc = mApplication.getCurrentUser().getCurChildInfo();
		CardKeys cKeys = new CardKeys("", num);
		RequestParams reqParams = new RequestParams("https://api.service.example/mobile/terminal_key_set",
				cKeys.getSetMap(sc.getId()));
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_SOS_SET,
				ResultStr.class.getName());
		HttpHelper.getInstance().httpPostTask(cb, reqParams);
	}

	public void dealChangeSOSNumRst(Message msg) {
		hideProdialog();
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
				// Status 0 means success; otherwise the server's own message is shown.
				if (info.getStatus() == 0) {
					showShortToast("修改成功");
				} else {
					showShortToast(info.getMsg());
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Name and number are remembered before posting so the result handler can add the row without
	 * reloading the list.
	 */
	public void doAddFamilyNum(String name, String num) {
		addNum = num;
		addName = name;
		showProdialog(null, "处理中,请稍后....", null);
		TerminalPart sc = mApplication.getCurrentUser().getCurChildInfo();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("tid", sc.getId());
		paramMap.put("number", num);
		paramMap.put("name", name);
		RequestParams reqParams = new RequestParams(
				"https://api.service.example/mobile/contact_add", paramMap);
		HttpDataCallback cb = new HttpDataCallback(mHandler,
				MSG_ADD_FAMILY_NUM, ResultStr.class.getName());
		HttpHelper.getInstance().httpPostTask(cb, reqParams);
	}

	private void dealAddFamilyNumRst(Message msg) {
		hideProdialog();
		switch (msg.arg1) {
		case -50:
			if (msg.obj != null) {
				AppException exp = (AppException) msg.obj;
				exp.makeToast(this);
			}
			break;

		case -49:
			if (msg.obj != null) {
				ResultStr rst = (ResultStr) msg.obj;
				if (rst.getStatus() == 0) {
					AppContext.getInstance().setBadge(1);
					showShortToast("添加号码成功");
					// The new row is built from the server's result string plus the remembered
					// name and number, so the list grows without another fetch.
					CardContact ccInfo = new CardContact(rst.getResult(),
							addName, addNum);
					mCardContactListAdapter.addItem(ccInfo);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the id of the contact at the pressed position; the row itself is removed only after a
	 * success reply.
	 */
	public void doDelContact(int position) {
		showProdialog(null, "处理中,请稍后....", null);
		mDelPosition = position;
		TerminalPart sc = mApplication.getCurrentUser().getCurChildInfo();
		CardContact info = mCardContactListAdapter
				.getItem(position);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("tid", sc.getId());
		paramMap.put("id", info.getId());
		paramMap.put("sms_ed", 1);
		RequestParams reqParams = new RequestParams(
				"https://api.service.example/mobile/contact_del", paramMap);
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_DEL_FAMILY,
				ResultStr.class.getName());
		HttpHelper.getInstance().httpPostTask(cb, reqParams);
	}

	private void dealDelFamilyRst(Message msg) {
		hideProdialog();
		switch (msg.arg1) {
		case -50:
			if (msg.obj != null) {
				AppException exp = (AppException) msg.obj;
				exp.makeToast(this);
			}
			break;

		case -49:
			if (msg.obj != null) {
				ResultStr rst = (ResultStr) msg.obj;
				if (rst.getStatus() == 0) {
					AppContext.getInstance().setBadge(1);
					showShortToast("删除成功");
					// Removes the row recorded in doDelContact, not whatever was pressed last.
					mCardContactListAdapter.removeItem(mDelPosition);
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
		case INTENT_ADD_PHONE:
			// Only a RESULT_OK return is handled; a cancelled form sends nothing.
			if (resultCode == RESULT_OK) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					String number = bundle
							.getString("KEY_INPUT2");
					String name = bundle
							.getString("KEY_INPUT1");
					// Nicknames longer than 12 characters are refused with a toast before any
					// request: 13 characters returns here, 12 goes on to doAddFamilyNum.
					if (name.length() > 12) {
						showLongToast("昵称不大于12个字");
						return;
					}
					doAddFamilyNum(name, number);
				}
			}
			break;
		case INTENT_CHANGE_SOS:
			if (resultCode == RESULT_OK) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// The new SOS number is shown at once and then posted; dealChangeSOSNumRst
					// only reports the outcome with a toast.
					tvKeySos.setText(bundle
							.getString("KEY_INPUT1"));
					doChangeSOSNum(bundle
							.getString("KEY_INPUT1"));
				}
			}
			break;
		default:
			break;
		}

	}
}
