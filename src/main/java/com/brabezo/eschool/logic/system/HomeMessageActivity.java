/*
 * Runs the message tab screen: an auto-rotating advertisement banner above a list of the latest
 * conversation and notice entries. The list is built from the current user's message list by
 * initMsgLastsData. RefreshReceiver keeps it current when broadcasts arrive, and onResume re-syncs
 * it after the user returns from an opened entry; selPosCode and the application cache map carry
 * the opened entry between screens. Banner rotation runs on a scheduled executor that onResume
 * starts and onPause shuts down. Each tick posts to mHandler so that dealHandlerMsg moves the
 * pager on the main thread, while the page listener feeds manual swipes back into the shared
 * index.
 */
package com.brabezo.eschool.logic.system;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.android.pushservice.PushManager;
import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.AppData;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.User;
import com.brabezo.eschool.bean.msg.MsgLasts;
import com.brabezo.eschool.bean.msg.MsgLastsList;
import com.brabezo.eschool.db.CfgProperties;
import com.brabezo.eschool.db.MsgLastsPO;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.common.widget.FixedSpeedScroller;
import com.brabezo.eschool.logic.msg.MessageChatActivity;
import com.brabezo.eschool.logic.notice.NoticeListActivity;
import com.brabezo.eschool.util.FileUtils;
import com.brabezo.eschool.util.ImageUtils;
import com.brabezo.eschool.util.StringUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * @Description 消息列表, 包括通知页和聊天记录页
 */
public class HomeMessageActivity extends HomeBaseActivity {
	private LinearLayout mllNoData;
	private HomeMessageListAdapter mAdapter;
	private ListView mListView;
	private String uid = "";
	private List<MsgLasts> list;
	/**
	 * Hash code of the entry opened from the list, or 0 when none is open; only the item click
	 * listener sets it, so a non-zero value means mAdapter exists.
	 */
	private int selPosCode = 0;
	private RefreshReceiver mRefreshReceiver;
	public static boolean isChangeIcon = false;
	
	private CfgProperties cfgP = AppContext.getInstance()
			.getCfgProperties();
	
	private ViewPager mADVpager;
	private LinearLayout mADLl;
	private int mADVpagerSize;
	private List<View> mADDots;
	private List<View> mADVpListViews;
	private VPagerAdapter vpAdapter;
	/**
	 * Index of the banner page to show next; the scroll task's thread and the page listener on the
	 * main thread both write it, hence volatile.
	 */
	private volatile int mCurADIndex;
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Handler message code for an auto-scroll tick; code 1 is used for the server list reply.
	 */
	private final int MSG_AD_VP_SCROLL = 0;
	private float vPagerStartX;
	private float vPagerStartY;
	private float vPagerMove;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_message);

		// createHandler must run before initAD and the list setup, because the scroll task and the
		// HTTP callback post to mHandler.
		uid = mApplication.getCurrentUser().getUserId();
		createHandler();
		init();
		
		initAD();
		PushManager.resumeWork(getApplicationContext());

		initMsgLastsData();
	}

	
	@Override
	public void onPause() {
		super.onPause();
		stopAdVpScroll();
	}


	@Override
	public void onResume() {
		super.onResume();
		startAdVpScroll();

		// The list is re-synced only after returning from an opened entry, to pick up what that
		// screen changed.
		if(selPosCode != 0){
			Object obj = mApplication.getCacheMapValue(AppData.MSG_REFRESH);
			// When the refresh flag in the cache is true, the list is reloaded from the local
			// database into the user and the adapter; the flag is then cleared so the reload
			// happens once.
			if (obj != null && (Boolean) obj) {
				User user = mApplication.getCurrentUser();
				MsgLastsPO mlPO = new MsgLastsPO(getApplicationContext());
				user.setMsgList(mlPO.getList(user.getUserId()));
				mlPO.close();
				mAdapter.removeAllItem();
				mAdapter.addAllItem(user.getMsgList());
				mAdapter.notifyDataSetChanged();
			}
			mApplication.setCacheMapValue(AppData.MSG_REFRESH, false);

			// The opened entry takes the "msg_newTime" value left in the cache, so its stored load
			// position follows what was viewed.
			for( MsgLasts info : mAdapter.getListData()){
				if(info.getCodeHashCode() == selPosCode){
					Object newTime = mApplication.getCacheMapValue("msg_newTime");
					if(newTime != null){
						info.setNewTime((String)newTime);
					}
				}
			}
		}
		// Resetting to 0 here, and in the shared cache, marks that no entry is open any more.
		selPosCode = 0;
		mApplication.setCacheMapValue(AppData.MSG_CUR_ID, selPosCode);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in init, so the receiver lives from onCreate to onDestroy.
		unregisterReceiver(mRefreshReceiver);
	}


	public void init() {
		mllNoData = (LinearLayout) findViewById(R.id.ll_nodata);
		mListView = (ListView) findViewById(R.id.msg_notice_list);
		
		mRefreshReceiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.REFRESHMSG");
		registerReceiver(mRefreshReceiver, filter, AppData.PERMISSION_REFRESH, null); // 只收本应用发的刷新
	}

	 @Override
	public void dealHandlerMsg(Message msg) {
	 	// what 0 comes from ScrollTask ticks and what 1 comes from the HTTP callback built in
	 	// doLoadMsgLastsList.
	 	switch (msg.what) {
		 	case MSG_AD_VP_SCROLL:
		 		mADVpager.setCurrentItem(mCurADIndex);
				break;
			case 1:
				dealLoadMsgLastsListRst(msg);
				break;
	 	}
	}
	
	/**
	 * 初始化广告
	 */
	private void initAD() {
		mADVpager = (ViewPager) findViewById(R.id.vp_ad);
		mADLl = (LinearLayout) findViewById(R.id.ll_ad_dot);
		
		mADVpListViews = new ArrayList<View>();
		mADDots = new ArrayList<View>();
		
		String[] images = StringUtils.string2array(cfgP.get("KEY_AD_IMGS"));
		int adCount = StringUtils.string2int(cfgP.get("KEY_AD_COUNT"));
		// Configured images are used only when the stored count is positive and equals the number
		// of names; otherwise a single default page is shown.
		if (adCount > 0 && adCount == images.length) {
			for (int i = 0; i < adCount; i++) {
				addADView(FileUtils.getFile("/eAnXin/cache/picture/ad",
						images[i]));
			}
		} else {
			addADView(null);
		}

		vpAdapter = new VPagerAdapter(mADVpListViews);
		mADVpager.setAdapter(vpAdapter);

		// Replaces the pager's private scroller through reflection so each page change animates
		// over 1200 ms; if the field cannot be reached, the exceptions are ignored and the default
		// scroller stays.
		try {
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(this);
			scroller.setmDuration(1200);
			mScroller.set(mADVpager, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}

		mADVpager.addOnPageChangeListener(new VPageOnPageChangeListener());
		mADVpager.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// ACTION_DOWN has no break, so it falls into the ACTION_MOVE branch and
				// auto-scroll stops as soon as the finger touches down.
				case MotionEvent.ACTION_DOWN:
					vPagerStartX = event.getX();
					vPagerStartY = event.getY();
					vPagerMove = 0;

				case MotionEvent.ACTION_MOVE:
					// Keeps the largest horizontal distance from the touch start, so a drag that
					// returns to its start still counts as a swipe.
					float move = Math.abs(event.getX() - vPagerStartX);
					if (move > vPagerMove) {
						vPagerMove = move;
					}
					stopAdVpScroll();
					break;
					
				case MotionEvent.ACTION_UP:
					startAdVpScroll();
					// A release counts as a tap when the finger moved less than 2 × DENSITY
					// horizontally and started right of 80 × DENSITY or below 50 × DENSITY; with
					// DENSITY 2, a touch starting at x 200 that moved 3 px is a tap, because 3 < 4
					// and 200 > 160.
					if (vPagerMove < 2 * AppData.DENSITY) {
						if (vPagerStartX > 80 * AppData.DENSITY
								|| vPagerStartY > 50 * AppData.DENSITY) {
							vPagerClick();
						}
					}
					break;
					
				}
				// Returning false lets the pager still handle the event, so swipes keep working.
				return false;
			}
		});
		mADVpager.setCurrentItem(0);
		// With n pages the first tick gives (n + 1) % n, which is 1 for n > 1 and 0 for a single
		// page, so rotation begins at the second page.
		mCurADIndex = mADVpListViews.size();
	}
	
	/**
	 * 广告条点击事件
	 */
	public void vPagerClick() {
		// The action is replaced right away, so this is a plain ACTION_VIEW of the fixed address,
		// handled by whichever app accepts it.
		Intent intent = new Intent(Intent.ACTION_SEND);   
		intent.setAction(Intent.ACTION_VIEW);
		Uri contentUrl = Uri.parse("http://www.company.example/");
		intent.setData(contentUrl);
		startActivity(intent);
	};
	
	/**
	 * 添加广告展示
	 * @param file 网络图片放在那个目录了，传递， 有的话， 如果没有就得默认的图。
	 */
	@SuppressWarnings("deprecation")
	public void addADView(File file) {
		// Each banner page gets a dot at the same index in mADDots, which onPageSelected relies
		// on.
		View dotView = new View(this);
		android.widget.LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(
				40, LinearLayout.LayoutParams.FILL_PARENT);
		dotLp.setMargins(6, 0, 6, 0);
		dotView.setLayoutParams(dotLp);
		dotView.setBackgroundResource(R.drawable.login_ad_dot_normal);
		mADLl.addView(dotView);
		mADDots.add(dotView);
		
		ImageView imageView = new ImageView(this);
		if (file != null && file.exists()) {
			imageView.setImageBitmap(ImageUtils.getBitmapByFile(file));
		} else {
			// A missing image file resets the stored ad code and count to "0", so the next initAD
			// falls back to the default page.
			cfgP.set("_ad_code", "0");
			cfgP.set("KEY_AD_COUNT", "0");
			imageView.setImageResource(R.drawable.ad_default);
		}
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mADVpListViews.add(imageView);
		mADVpagerSize = mADVpListViews.size();
		// The dot row is shown only once there are at least two pages, with the first dot marked
		// selected.
		if (mADVpagerSize > 1) {
			mADLl.setVisibility(View.VISIBLE);
			mADDots.get(0).setBackgroundResource(
					R.drawable.login_ad_dot_select);
		}
	}
	
	
	private void startAdVpScroll() {
		// A new executor is created on each resume because stopAdVpScroll shuts the old one down
		// and a shut-down executor takes no new tasks; the first tick comes after 1 s, then one
		// every 4 s.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4,
				TimeUnit.SECONDS);
	}
	
	private void stopAdVpScroll() {
		if (scheduledExecutorService != null) {
			if (!scheduledExecutorService.isShutdown()) {
				scheduledExecutorService.shutdown();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 消息列表数据
	 */
	private void initMsgLastsData() {
		// 列表记录大于0条时展示
		list = mApplication.getCurrentUser().getMsgList();
		if (list != null && list.size() > 0) {
			mllNoData.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mAdapter = new HomeMessageListAdapter(this, list);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					MsgLasts info = mAdapter.getItem(position);
					// Opening an entry marks it read locally and clears the tab badge at index 2
					// before the detail screen starts.
					info.setUnread("0");
					mAdapter.notifyDataSetChanged();
					
					((HomeTabActivity)getParent()).redImg(2, false, 0, 0);
					System.out.println("info.getUnread()=====>" + info.getUnread());
					// The entry's code hash is stored here and in the cache under MSG_CUR_ID, so
					// onResume knows which entry was open.
					selPosCode = info.getCodeHashCode();
					System.out.println("selPosCode的值====>" + selPosCode);
					mApplication.setCacheMapValue(AppData.MSG_CUR_ID, selPosCode);
					
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The whole entry is passed serialized under "MsgLasts" to whichever screen
					// handles its type.
					bundle.putSerializable("MsgLasts",info);
					intent.putExtras(bundle);

					if (info.getType().equals("0")) { // 0 通知 , 1 消息
						intent.setClass(HomeMessageActivity.this, NoticeListActivity.class);
					} else {
						intent.setClass(HomeMessageActivity.this, MessageChatActivity.class);
					} 
					startActivity(intent);
					mAdapter.notifyDataSetChanged();
				}
			});
		} else { 		// 列表为空时展示无数据页
			mllNoData.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			// mAdapter stays null while the list is empty, and RefreshReceiver checks for that
			// before using it.
			mAdapter = null;
		}
	}

	
	/**
	 * 向服务器请求查询消息记录
	 */
	public void doLoadMsgLastsList() {
		// The progress dialog stays up until dealLoadMsgLastsListRst hides it when the reply
		// arrives.
		showProdialog(null, "数据加载中,请稍后....", null);
		RequestParams reqParams = new RequestParams(
				"http://api.company.example/mobile/msg_lasts");
		HttpDataCallback cb = new HttpDataCallback(mHandler, 1,
				MsgLasts.class.getName());
		HttpHelper.getInstance().httpGetTask(cb, reqParams);
	}

	/**
	 * 查询聊天记录
	 * @param msg
	 */
	private void dealLoadMsgLastsListRst(Message msg) {
		hideProdialog();
		// arg1 -50 carries an AppException shown as a toast; -49 carries a MsgLastsList whose
		// result is used only when its status is 0; other codes only close the dialog.
		switch (msg.arg1) {
		case -50:
			if( msg.obj != null ) {
				AppException exp = (AppException) msg.obj;
				exp.makeToast(this);
			}
			break;
		case -49:
			if (msg.obj != null) {
				MsgLastsList lastsList = (MsgLastsList) msg.obj;
				if (lastsList.getStatus() == 0) {
					List<MsgLasts> msgLasts = lastsList.getResult();

					// The result goes into the application cache under "msgLasts";
					// initMsgLastsData then rebuilds the list from the current user's message
					// list.
					mApplication.setCacheMapValue("msgLasts", msgLasts);
					initMsgLastsData();
				}
			}
			break;
		}
	}
	
	/** 处理推送过来的消息  */
	public class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// Only broadcasts flagged isPushNewData that carry a MsgLasts entry change the list.
			if(bundle != null && bundle.getBoolean("isPushNewData", false)){
				boolean flag = false;
				if (bundle.containsKey("MsgLasts")) {
					MsgLasts ml = (MsgLasts) bundle.getSerializable("MsgLasts");
					if (ml != null) {
						int unRead = StringUtils.string2int(ml.getUnread());
						((HomeTabActivity)getParent()).redImg(2, true, 0, unRead);
						if(mAdapter != null){
							for(int i = 0; i < mAdapter.getListData().size(); i++){
								MsgLasts info = mAdapter.getItem(i);
								System.out.println("===for循环======");
								// Entries are matched by code hash; the first match is replaced in
								// place and the search stops.
								if(info.getCodeHashCode() == ml.getCodeHashCode()){
									System.out.println("===flag 为 true===i===" + i + " info  "+info.getUnread());
									ml.setNewTime(info.getNewTime()); // 本地的加载位置沿用原行的
									ml.setHistoryTime(info.getHistoryTime());
									mAdapter.setItem(i, ml);
									flag = true;
									break;
								}
							}
						}
					
						if(!flag){ // 列表中没有这条会话时，加到最前面
							System.out.println("===flag 为 false======");
							List<MsgLasts> list = new ArrayList<MsgLasts>();
							list.add(ml);
							if(mAdapter != null){
								list.addAll(mAdapter.getListData());
								mAdapter.setAllItem(list);
							}else{
								// With no adapter yet, the pushed entry becomes the user's whole
								// list, and initMsgLastsData then builds the adapter because the
								// list now has one item.
								mApplication.getCurrentUser().setMsgList(list);
								initMsgLastsData();
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				} else {
					System.out.println("走过这里=========homeMessage===============》");
				}
			}
		}
	}
	
	
	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			// Runs on the executor thread: the index moves forward with wrap-around, and the pager
			// itself is moved later on the main thread through mHandler; with 3 pages, index 2
			// goes to 0.
			synchronized (mADVpager) {
				mCurADIndex = (mCurADIndex + 1) % mADVpagerSize;
				mHandler.sendEmptyMessage(MSG_AD_VP_SCROLL);
			}
		}
	}
	
	public class VPageOnPageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {
			// Syncing the index on manual swipes lets auto-scroll continue from the page the user
			// chose.
			mCurADIndex = index;
			// oldPosition tracks the highlighted dot, so only that dot is reset before the new one
			// is marked.
			mADDots.get(oldPosition).setBackgroundResource(
					R.drawable.login_ad_dot_normal);
			mADDots.get(index).setBackgroundResource(
					R.drawable.login_ad_dot_select);
			oldPosition = index;
		}
	}


	/**
	 * Serves the fixed page views built by addADView: instantiateItem adds the stored view to the
	 * pager and returns it as the key, so isViewFromObject is an identity check and destroyItem
	 * removes that same view.
	 */
	public class VPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public VPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

}
