/*
 * Lists school notices of one of three types and reloads them on pull-to-refresh, on a type change
 * and on return from the send screen. The checked radio button sets stype to 1, 2 or 3 through
 * stypeID, and doLoadNewData posts it to the server. The reply comes back on mHandler as
 * MSG_LOAD_DATA, and dealLoadNewData puts it into InformMsgListAdapter or shows the empty-state
 * text. A receiver registered in onCreate and unregistered in onDestroy appends pushed notices
 * while running is true.
 */
package com.brabezo.eschool.logic.system.schools.apply;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppData;
import com.brabezo.eschool.bean.msg.MsgLasts;
import com.brabezo.eschool.bean.notice.Notice;
import com.brabezo.eschool.bean.notice.NoticeList;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.logic.notice.NoticeInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用中心->通知页面
 */
public class ApplyInformActivity extends BaseActivity {
	public static final int MSG_GET_NEW_CONTENT = 0x00;
	public static final int MSG_GET_HISTORY_CONTENT = 0x01;
	/**
	 * Must equal both the what given to the callback in doLoadNewData and the case tested in
	 * dealHandlerMsg.
	 */
	private final int MSG_LOAD_DATA = 0x00;				

	private ListView ctListView;
	private SwipeRefreshLayout srl;
	private InformMsgListAdapter mAdapter;
	private TextView schoolInfoTV;
	private String uid;
	private RadioGroup mRgCheckChoose;
	private RadioButton mRbCheck1;
	private RadioButton mRbCheck2;
	private RadioButton mRbCheck3;
	/**
	 * Notice type sent as the stype parameter. It starts at 1 to match rb_check1 and only ever
	 * takes 1, 2 or 3, because stypeID assigns nothing else.
	 */
	private int stype=1;
	private boolean historyLastFlag = false;
	private boolean historyLocalFlag = true;
	private String historyTime = null;
	private String newTime = null; // 最新收到的通知的时间
	/**
	 * Static, so every instance of this screen shares one flag. It is set after the receiver is
	 * registered and cleared in onDestroy, and MSGReceiver ignores broadcasts while it is false.
	 */
	private static boolean running = false; // 该窗口是否正在运行
	public MSGReceiver mMSGReceiver;
	private MsgLasts msgLasts;
	/**
	 * Request code placed both in the extras and in startActivityForResult, and matched in
	 * onActivityResult.
	 */
	private final int INTENT_ADD = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_apply_inform);

		// Requires a logged-in user; a null current user would throw here.
		uid = mApplication.getCurrentUser().getUserId();

		createHandler();
		// Must run before doLoadNewData, which reads mAdapter.getCount(), and before any reply
		// reaches dealLoadNewData, which uses srl and schoolInfoTV.
		initBodyView();
		initHeadView();
		doLoadNewData();

		initMSGReceiver();
		running = true;

	}

	// -------------------------------------------------- define methods ->
	private void initHeadView() {
		mTopBar = new TopBar(this);
		mTopBar.setPathName("通知");
		// Opens InformSendActivity for a result so that onActivityResult can reload the list after
		// a send.
		mTopBar.setAddClickListenter(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ApplyInformActivity.this, InformSendActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("requestCode", INTENT_ADD);
				intent.putExtras(bundle);
				startActivityForResult(intent, INTENT_ADD);

			}
		});

	}

	@SuppressLint("InlinedApi")
	private void initBodyView() {
		ctListView = (ListView) findViewById(R.id.message_voice_chat_list);
		srl = (SwipeRefreshLayout) findViewById(R.id.message_voice_chat_swipe);
		schoolInfoTV = (TextView) findViewById(R.id.school_infor_text);
		mRgCheckChoose = (RadioGroup) findViewById(R.id.rg_check_choose);
		mRbCheck1 = (RadioButton) findViewById(R.id.rb_check1);
		mRbCheck2 = (RadioButton) findViewById(R.id.rb_check2);
		mRbCheck3 = (RadioButton) findViewById(R.id.rb_check3);
		mRgCheckChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case clears the adapter first, so doLoadNewData sees a count of 0 and shows
				// the progress dialog. stypeID then sets stype before the request reads it.
				switch(checkedId){
				case R.id.rb_check1:
					mAdapter.removeAllItem();
					stypeID(R.id.rb_check1);
					doLoadNewData();
					break;
				case R.id.rb_check2:
					mAdapter.removeAllItem();
					stypeID(R.id.rb_check2);
					doLoadNewData();
					break;
				case R.id.rb_check3:
					mAdapter.removeAllItem();
					stypeID(R.id.rb_check3);
					doLoadNewData();
					break;
				default: break;
				}
			}
		});
		
		srl.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light,
				android.R.color.holo_red_light);
		// Reloads the current type without clearing the list. The progress dialog is therefore
		// skipped when rows exist, and dealLoadNewData stops the swipe spinner.
		srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				System.out.println("加载历史=//stype====>"+stype);
				doLoadNewData();

			}
		});

		mAdapter = new InformMsgListAdapter(ApplyInformActivity.this,
				new ArrayList<Notice>());
		ctListView.setAdapter(mAdapter);
		ctListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The notice id is the only extra NoticeInfoActivity receives.
				bundle.putString(
						"id",
						mAdapter.getItem(position).getId());
				System.out.println("id+==ctListView=getCby_dep_name=?>"
						+ mAdapter.getItem(position).getId()
						+ mAdapter.getItem(position).getCby_dep_name());
				intent.putExtras(bundle);
				intent.setClass(ApplyInformActivity.this, NoticeInfoActivity.class);
				startActivity(intent);
			}
		});
	}

	// -------------------------------- handler ->
	@Override
	public void dealHandlerMsg(Message msg) {
		switch (msg.what) {
		case MSG_LOAD_DATA:
			dealLoadNewData(msg);
			break;
		default:
			break;
		}
	}

	// ------------------------------------------------- loading Data ->
	public void doLoadNewData() {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// Only an empty list gets the blocking dialog; refreshes over existing rows rely on the
		// swipe spinner instead.
		if(mAdapter.getCount()==0){
			showProdialog(null, "数据加载中,请稍后....", null);
		}
		// stype is read when the request is built, so it must already match the checked radio
		// button.
		paramMap.put("stype", stype);
		RequestParams reqParams = new RequestParams(
				"http://www.eschool-server.example/mobile/notice_lists", paramMap);
		HttpDataCallback cb = new HttpDataCallback(this.mHandler,
				MSG_LOAD_DATA, NoticeList.class.getName());
		HttpHelper.getInstance().httpPostTask(cb, reqParams);
	}

	private void dealLoadNewData(final Message msg) {
		// Both indicators are reset for every reply, success or error, so neither stays on screen.
		srl.setRefreshing(false);
		hideProdialog();
		switch (msg.arg1) {
		case -50:
			showShortCenterToast("联网获取出错");
			break;
		case -49:
			if (msg.obj != null) {
				NoticeList infoList=(NoticeList)msg.obj;
				// Status 0 with a non-empty result replaces the rows and hides the empty-state
				// text. Status 0 with a null or empty result shows the text but leaves the
				// adapter's current rows. Any other status shows the text and a toast of the
				// server's msg.
				if(infoList.getStatus()==0){
					if(infoList.getResult() != null && infoList.getResult().size() >0){
						schoolInfoTV.setVisibility(View.GONE);
						mAdapter.setAllItem(infoList.getResult());
					}else{
						schoolInfoTV.setVisibility(View.VISIBLE);
					}
				}else{
					schoolInfoTV.setVisibility(View.VISIBLE);
					showShortCenterToast(infoList.getMsg());
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void initMSGReceiver() {

		mMSGReceiver = new MSGReceiver();
		IntentFilter filter = new IntentFilter();
		// Registered with AppData.PERMISSION_REFRESH, so only senders holding that permission
		// reach this receiver.
		filter.addAction("android.intent.action.REFRESHMSG");
		ApplyInformActivity.this.registerReceiver(mMSGReceiver, filter, AppData.PERMISSION_REFRESH, null);
	}

	public class MSGReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects the pushed notice as a Serializable under the key "Notice". Broadcasts
			// without extras or without that entry change nothing.
			if (intent != null && running) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					Notice mc = (Notice) bundle
							.getSerializable("Notice");
					if (mc != null) {
						newTime = mc.getCreated_time();
						mAdapter.addItem(mc);
					}
				}
			}
		}

	}
	/**
	 * Maps a radio button id to 1, 2 or 3. Any other id, such as the -1 RadioGroup returns when
	 * nothing is checked, leaves stype unchanged.
	 */
	private int stypeID(int checkedID){
			if(checkedID==R.id.rb_check1){
				stype=1;
			}else if(checkedID==R.id.rb_check2){
				stype=2;}
			 else if(checkedID==R.id.rb_check3){
				stype=3;
			}
		return stype;}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// On RESULT_OK, stype is re-read from the checked button. For any result, including
		// cancel, the list is cleared and reloaded for the current type.
		switch (requestCode) {
		case INTENT_ADD:
			if (resultCode == RESULT_OK) {
				stypeID(mRgCheckChoose.getCheckedRadioButtonId());
			}
			mAdapter.removeAllItem();
			doLoadNewData();
			break;
		default:
			break;
		}

	}

	@Override
	public void onDestroy() {
		// Clearing running stops the receiver from touching the adapter, and unregisterReceiver
		// pairs with the registration in initMSGReceiver.
		super.onDestroy();
		running = false;
		if (mMSGReceiver != null) {
			unregisterReceiver(mMSGReceiver);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
