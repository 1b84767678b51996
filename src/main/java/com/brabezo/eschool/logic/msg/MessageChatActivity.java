/*
 * Shows one conversation thread, merging three sources: the local message store, the server's
 * message list and pushed broadcasts. onCreate reads the MsgLasts extra and finishes the activity
 * if it is absent. Otherwise it either fetches messages newer than the stored time or loads
 * history, and swipe-to-refresh keeps pulling older pages. Two cursors track the shown window:
 * newTime holds the creation time of the newest message and historyTime that of the oldest, and
 * every loader updates them. Server replies arrive on mHandler as MSG_GET_NEW_CONTENT or
 * MSG_GET_HISTORY_CONTENT, and onPause writes newTime to the conversation record and to the
 * application cache.
 */
package com.brabezo.eschool.logic.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppData;
import com.brabezo.eschool.bean.msg.MessageInfo;
import com.brabezo.eschool.bean.msg.MsgContent;
import com.brabezo.eschool.bean.msg.MsgContentList;
import com.brabezo.eschool.bean.msg.MsgLasts;
import com.brabezo.eschool.db.MsgContentPO;
import com.brabezo.eschool.db.MsgLastsPO;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.HttpUtil;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.util.DateUtils;
import com.brabezo.eschool.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageChatActivity extends BaseActivity {

	/**
	 * Each constant serves both as the HTTP callback's what code and as the case in
	 * dealHandlerMsg, so the two stay tied together.
	 */
	public static final int MSG_GET_NEW_CONTENT = 0;
	public static final int MSG_GET_HISTORY_CONTENT = 1;
	
	public MSGReceiver mMSGReceiver;
	private ListView ctListView;
	private MessageChatListAdapter  mMessageChatListAdapter;
	private String uid;
	private MsgLasts msgLasts;
	private SwipeRefreshLayout srl;
	
	/**
	 * Set after the first server history reply; from then on a refresh only shows a toast.
	 */
	private boolean historyLastFlag = false;
	/**
	 * True while older pages can still come from the local store; cleared once a local read
	 * returns fewer than 30 rows.
	 */
	private boolean historyLocalFlag = true;
	private String historyTime = null;
	private String newTime = null;
	/**
	 * Static, so every instance of this activity shares it; onDestroy clears it, and the receiver
	 * ignores broadcasts while it is false.
	 */
	private static boolean running;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.message_content_chat);
        uid = mApplication.getCurrentUser().getUserId();
        running = true;
        Intent intent = getIntent();  
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			msgLasts = (MsgLasts)bundle.getSerializable("MsgLasts");
		}
		if (msgLasts == null) {
			finish();
		} else {
			createHandler();
			initHeadView();
			initBodyView();
			initMSGReceiver();
			System.out.println("最新时间=newTime==》"+msgLasts.getNewTime()+"最后一条数据时间===》"+msgLasts.getLast_time()+"历史时间===》"+historyTime);
			// New data is fetched only when the device is online, the recorded newest time is set,
			// and that time differs from the last-message time. For example, when the two times
			// are equal, this goes straight to doLoadHistoryData, which reads the local store
			// first.
			if(HttpUtil.isNetworkConnected(this) && !StringUtils.isEmpty(msgLasts.getNewTime()) && !msgLasts.getNewTime().equals(msgLasts.getLast_time())){
				doLoadNewData();
			}else{
				doLoadHistoryData();
			}
		}
	}
	
	private void initHeadView(){
    	mTopBar = new TopBar(this);
    	mTopBar.setPathName(msgLasts.getTitle());
    }
	
	private void initBodyView(){
		ctListView = (ListView) findViewById(R.id.message_voice_chat_list);
		srl = (SwipeRefreshLayout) findViewById(R.id.message_voice_chat_swipe);
		srl.setColorSchemeResources(android.R.color.holo_blue_light,  
                android.R.color.holo_orange_light, android.R.color.holo_green_light, 
                android.R.color.holo_red_light);
		srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		    public void onRefresh() {  
		       doLoadHistoryData();
		    }
		});
		List<MessageInfo> dataList = new ArrayList<MessageInfo>();
		mMessageChatListAdapter=new MessageChatListAdapter(this, dataList, uid);
		ctListView.setAdapter(mMessageChatListAdapter);
	}
	
	private void initMSGReceiver(){
		//注册广播  
        mMSGReceiver=new MSGReceiver();  
        IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.REFRESHMSG"); 
        // The receiver is registered with a permission, so only broadcasters holding
        // AppData.PERMISSION_REFRESH are delivered here; onDestroy unregisters it.
        this.registerReceiver(mMSGReceiver, filter, AppData.PERMISSION_REFRESH, null);
	}
	
	@Override
	protected void dealHandlerMsg(Message msg) {
		switch(msg.what){
		case MSG_GET_NEW_CONTENT:
			dealLoadNewData(msg);
			break;
		case MSG_GET_HISTORY_CONTENT:
			dealLoadHistoryData(msg);
			break;
		default:
			break;
		}
	}
	
	public void doLoadNewData(){
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("theme_id", msgLasts.getId());
		// The progress dialog appears only when nothing is shown yet, so later incremental fetches
		// stay silent.
		if(mMessageChatListAdapter.getCount() == 0){
			showProdialog(null, "数据加载中,请稍后....", null);
		}
		// Once any load has set the local newTime, it takes over, so repeated fetches send the
		// newest shown time as etime rather than the time from the intent.
		paramMap.put("etime", newTime==null?msgLasts.getNewTime():newTime);
		RequestParams reqParams = new RequestParams("https://www.server.example/mobile/msg_content_lists", paramMap);
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_GET_NEW_CONTENT, MsgContentList.class.getName());
		HttpHelper.getInstance().httpPostTask(cb, reqParams);
	}
	
	private void dealLoadNewData(Message msg){
		srl.setRefreshing(false);
		hideProdialog();
		switch (msg.arg1) {
		case -50:
			showShortCenterToast("联网获取出错");
			break;
		case -49:
			if(msg.obj != null){
				MsgContentList infoList = (MsgContentList)msg.obj;
				if(infoList.getStatus() == 0){
					// Items are appended to the end of the list in server order.
					for(MsgContent info : infoList.getResult()){
						MessageInfo mi = new MessageInfo();
						mi.setMsgContent(info);
						mMessageChatListAdapter.addItem(mi);
					}
					if(infoList.getResult()!=null && infoList.getResult().size()>0){
						MsgContentPO mcPO = new MsgContentPO(getApplicationContext());
						// The messages are saved to the local store so later history reads can
						// return them without the network.
						mcPO.saveList(msgLasts.getId(), infoList.getResult());
						mcPO.close();
						// The last item becomes newTime and, only the first time, the first item
						// becomes historyTime, which treats the result as ordered oldest first.
						newTime = infoList.getResult().get(infoList.getResult().size()-1).getCreated_time();
						if(historyTime == null){
							historyTime = infoList.getResult().get(0).getCreated_time();
						}
						System.out.println("当前页总条数===》"+infoList.getResult().size());
					}
					ctListView.smoothScrollToPosition(mMessageChatListAdapter.getCount());
					mMessageChatListAdapter.notifyDataSetChanged();
				}else{
					showShortCenterToast(infoList.getMsg());
				}
			}
			break;
		}
	}
	
	public void doLoadHistoryData(){
		// Once a server history page has been taken, further pulls stop here.
		if(historyLastFlag){
			srl.setRefreshing(false);
			showShortToast("没有更多历史记录了");
			return;
		}
		//本地显示
		if(historyLocalFlag){
			System.out.println("加载本地历史=时间=>"+historyTime);
			List<MessageInfo> dataList = new ArrayList<MessageInfo>();
			MsgContentPO mcPO = new MsgContentPO(getApplicationContext());
			// The current time is used when no oldest message is known yet, so the first read
			// starts from now.
			List<MsgContent> list = mcPO.getList(msgLasts.getId(), historyTime==null?DateUtils.getNowLongDate():historyTime);
			mcPO.close();
			int len = list.size();
			// Only the newest 30 rows of the read are shown. For example, with len 45, indexes 15
			// to 44 are shown and historyTime moves to the time at index 15, so the next read
			// continues below it.
			if(len >= 30){
				for(int i = len - 30; i < len; i++){
					MessageInfo minfo = new MessageInfo();
					minfo.setMsgContent(list.get(i));
					dataList.add(minfo);
				}
			}else{
				for(int i = 0; i < len; i++){
					MessageInfo minfo = new MessageInfo();
					minfo.setMsgContent(list.get(i));
					dataList.add(minfo);
				}
			}
			System.out.println("len的长度==》"+len);
			// A short read means the local store has no more rows, so the next refresh goes to the
			// server instead.
			if(len < 30){
				historyLocalFlag = false;
			}
			if(len > 0){
				if(len >= 30){
					historyTime = list.get(len - 30).getCreated_time();
				}else{
					historyTime = list.get(0).getCreated_time();
				}
				String firstTime = list.get(len - 1).getCreated_time();
				System.out.println("firstTime==>"+firstTime+"msgLasts.getLast_time()====>"+msgLasts.getLast_time());
				// If the newest local row matches the thread's last-message time, the rows are
				// appended, as on an initial load; otherwise they are older than what is shown and
				// go on top.
				if(firstTime.equals(msgLasts.getLast_time())){
					for (MessageInfo mi : dataList) {
						mMessageChatListAdapter.addItem(mi);
					}
				}else{
					mMessageChatListAdapter.addAllItemToFirst(dataList);
				}
				if(mMessageChatListAdapter.getCount() > 1){
					ctListView.setSelection(mMessageChatListAdapter.getCount()-1);
				}
				srl.setRefreshing(false);
				// newTime is filled from local data only when no fetch has set it already, so
				// onPause has a value to save.
				if(StringUtils.isEmpty(newTime)){
					newTime = list.get(len - 1).getCreated_time();
				}
				// An empty local read (len 0) skips this return and falls through to the server
				// request below.
				return;
			}
		}
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("theme_id", msgLasts.getId());
		// stime carries the oldest shown time, or the current time when nothing has been shown.
		paramMap.put("stime", historyTime==null?DateUtils.getNowLongDate():historyTime);
		RequestParams reqParams = new RequestParams("https://www.server.example/mobile/msg_content_lists", paramMap);
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_GET_HISTORY_CONTENT, MsgContentList.class.getName());
		HttpHelper.getInstance().httpPostTask(cb, reqParams);
	}
	
	private void dealLoadHistoryData(Message msg){
		srl.setRefreshing(false);
		hideProdialog();
		switch (msg.arg1) {
		case -50:
			showShortCenterToast("联网获取出错");
			break;
		case -49:
			if(msg.obj != null){
				MsgContentList infoList = (MsgContentList)msg.obj;
				// Set on any parsed reply, even one with a failing status, so the server is asked
				// for history at most once.
				historyLastFlag = true;
				if(infoList.getStatus() == 0){
					List<MessageInfo> dataList = new ArrayList<MessageInfo>();
					System.out.println("historyTime的值"+historyTime);
					// When newTime is set, messages are already on screen, so the page is older
					// and goes on top; on an empty screen it is appended in order.
					if(newTime != null){
						for(MsgContent info : infoList.getResult()){
							MessageInfo mi = new MessageInfo();
							mi.setMsgContent(info);
							dataList.add(mi);
						}
						mMessageChatListAdapter.addAllItemToFirst(dataList);
					}else{
						for(MsgContent info : infoList.getResult()){
							MessageInfo mi = new MessageInfo();
							mi.setMsgContent(info);
							mMessageChatListAdapter.addItem(mi);
						}
					}
					if(infoList.getResult()!=null && infoList.getResult().size()>0){
						MsgContentPO mcPO = new MsgContentPO(getApplicationContext());
						mcPO.saveList(msgLasts.getId(), infoList.getResult());
						mcPO.close();
					}else{
						showShortCenterToast("没有更多历史记录了");
					}
					System.out.println("加载数据总条数===》"+infoList.getResult().size());
					// The page's first and last times become the new oldest and newest cursors.
					if(infoList.getResult().size()>0){
						newTime = infoList.getResult().get(infoList.getResult().size()-1).getCreated_time();
						historyTime = infoList.getResult().get(0).getCreated_time();
					}
					ctListView.smoothScrollToPosition(mMessageChatListAdapter.getCount());
					mMessageChatListAdapter.notifyDataSetChanged();
				}else{
					showShortCenterToast(infoList.getMsg());
				}
			}
			break;
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		running = false;
		if (mMSGReceiver != null) {
			unregisterReceiver(mMSGReceiver);
		}
	}
	
	public class MSGReceiver extends BroadcastReceiver { 
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks running because onDestroy clears this static flag.
			if(intent != null && running){
				Bundle bundle = intent.getExtras(); 
				if(bundle != null){
					MsgContent mc = (MsgContent)bundle.getSerializable("MsgContent");
					// 只接收本会话的消息（通知推送不带 MsgContent）
					if (mc == null || !msgLasts.getId().equals(mc.getTheme_id())) return;
					// A pushed message becomes the newest one, so onPause saves its time.
					newTime = mc.getCreated_time();
					MessageInfo mi = new MessageInfo();
					mi.setMsgContent(mc);
					mMessageChatListAdapter.addItem(mi);
					ctListView.smoothScrollToPosition(mMessageChatListAdapter.getCount());
				}
			}
		}  
    }
	
	@Override
    public void onPause() {
        super.onPause();
        // The time is written only when some message time was recorded; the same value goes to the
        // conversation row and to the application cache under msg_newTime.
        if(!StringUtils.isEmpty(newTime)){
        	MsgLastsPO mlPO = new MsgLastsPO(getApplicationContext());
            mApplication.setCacheMapValue("msg_newTime", newTime);
        	mlPO.updateNewTime(uid, msgLasts.getId(), msgLasts.getType(), newTime);
        	mlPO.close();
        }
    }
}
