/*
 * Shows the signed-in user's latest-message list under a strip of rotating advert images. The
 * adverts come from config keys that point to cached image files. A single-thread scheduler
 * advances the strip every four seconds by posting a message to the shared handler, which moves
 * the pager on the UI thread. List data starts from the current user's message list. It is rebuilt
 * from the database or from a network result, and patched in place when a local refresh broadcast
 * arrives. The `selPosCode`/`MSG_CUR_ID` cache value marks which conversation is open, so that
 * `onResume` can refresh that row when the user comes back.
 */
package com.brabezo.eschool.logic.system.schools;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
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
import com.brabezo.eschool.logic.system.HomeBaseActivity;
import com.brabezo.eschool.logic.system.HomeMessageListAdapter;
import com.brabezo.eschool.logic.system.HomeTabActivity;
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

public class SchoolMessageActivity extends HomeBaseActivity {
    private ListView mListView;
    public  static boolean isChangeIcon = false;
    private List<MsgLasts> list;
    private HomeMessageListAdapter mAdapter;
    private RefreshReceiver mRefreshReceiver;
    private String uid = "";
    /**
     * Hash code of the conversation opened from the list; 0 means none is open, so `onResume`
     * skips the refresh.
     */
    private int selPosCode = 0;
    private LinearLayout mllNoData;

    /**
     * Config store holding the advert image names and count; `addADView` also writes reset values
     * into it.
     */
    private CfgProperties cfgP = AppContext.getInstance().getCfgProperties();
    private ViewPager mADVpager;
    private VPagerAdapter vpAdapter;
    private LinearLayout mADLl;
    private List<View> mADDots;
    private ScheduledExecutorService scheduledExecutorService;
    private int mCurADIndex;// 当前广告索引
    private int mADVpagerSize;// 广告总数目
    /**
     * Handler `what` for an advert step; 1 is the network result for the message list.
     */
    private final int MSG_AD_VP_SCROLL = 0;
	private List<View> mADVpListViews;

    // 记录按下ViewPager的互动广告一开始的坐标点和滑动了多长距离之内
    private float vPagerStartX;
    private float vPagerStartY;
	/**
	 * Largest horizontal distance the finger has moved since touch-down, used to tell a tap from a
	 * swipe.
	 */
	private float vPagerMove;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // `uid` and the handler must be set before `init` and `initAD`, and `initMsgLastsData`
        // needs `mListView` from `init`.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_message);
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
    	System.out.println("onPause");
    	// Auto-scroll stops while hidden and is restarted in `onResume`.
    	stopAdVpScroll();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	System.out.println("onResume");
    	startAdVpScroll();
        System.out.println("selPosCode=的值===>"+selPosCode);
        // Skipped unless a row was opened, so a plain return to this tab does not reload from the
        // database.
        if(selPosCode != 0){
        	Object obj = mApplication.getCacheMapValue(AppData.MSG_REFRESH);
        	if(obj != null && (Boolean)obj) {
                User user = mApplication.getCurrentUser();
                MsgLastsPO mlPO = new MsgLastsPO(getApplicationContext());
                user.setMsgList(mlPO.getList(user.getUserId()));
                mlPO.close();
        		mAdapter.removeAllItem();
                mAdapter.addAllItem(user.getMsgList());
                mAdapter.notifyDataSetChanged();
        	}
        	// 如果在消息详细界面中发了新消息,需要刷新newTime
        	mApplication.setCacheMapValue(AppData.MSG_REFRESH, false);
        	// Copies the `msg_newTime` the chat screen left in the cache into the row whose code
        	// hash matches the opened conversation.
        	for(MsgLasts info : mAdapter.getListData()) {
        		if( info.getCodeHashCode()==selPosCode ) {
        			Object obj1 = mApplication.getCacheMapValue("msg_newTime"); 
        			if(obj1 != null) {
        				info.setNewTime((String)obj1);
        			}
        		}
        	}
        }
		// Reset here so the next resume, without a new row click, does nothing.
		selPosCode = 0;
		mApplication.setCacheMapValue(AppData.MSG_CUR_ID, selPosCode);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Pairs with the registration in `init`, so the receiver is registered exactly once per
    	// activity instance.
    	unregisterReceiver(mRefreshReceiver);
    }

    public void init() {
        mllNoData = (LinearLayout) findViewById(R.id.ll_nodata);
        mListView = (ListView) findViewById(R.id.msg_notice_list);
        mRefreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.REFRESHMSG");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Either way the receiver only gets broadcasts from this app: on API 33 and later it is not
            // exported, before that a sender needs the app's own signature permission.
            SchoolMessageActivity.this.registerReceiver(mRefreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            SchoolMessageActivity.this.registerReceiver(mRefreshReceiver, filter, AppData.PERMISSION_REFRESH, null);
        }
    }
    
	@Override
	public void dealHandlerMsg(Message msg) {
		// `dealHandlerMsg` receives messages from the base class handler, both from `ScrollTask`
		// and from the HTTP callback built in `doLoadMsgLastsList`.
		switch (msg.what) {
		case MSG_AD_VP_SCROLL:
			mADVpager.setCurrentItem(mCurADIndex);
			break;
		case 1:// 消息列表加载结果
			dealLoadMsgLastsListRst(msg);
			break;
        default:
            break;
		}
	}
	
	private void initAD() {
		mADVpager = (ViewPager) findViewById(R.id.vp_ad);
		mADLl = (LinearLayout) findViewById(R.id.ll_ad_dot);
		
		mADVpListViews = new ArrayList<View>();
		mADDots = new ArrayList<View>();
		
        String[] images = StringUtils.string2array( cfgP.get("KEY_AD_IMGS") );
		int adCount = StringUtils.string2int( cfgP.get("KEY_AD_COUNT") );
		// Config images are used only when the stored count is positive and equals the number of
		// names. Otherwise a single default slide is shown. For example, a count of 3 with 2 names
		// falls back to the default.
		if( adCount>0 && adCount==images.length ) {
			for(int i=0; i<adCount; i++) {
				addADView( FileUtils.getFile("/eAnXin/cache/picture/ad", images[i]) );
			}
		}
		else {
			addADView(null);
		}

		vpAdapter = new VPagerAdapter(mADVpListViews);
		mADVpager.setAdapter(vpAdapter);

        //设置ViewPager切换速度 begin
        try {
			// Replaces the pager's private scroller through reflection so each page change takes
			// 1200 ms. If the field or access fails, the exception is swallowed and the default
			// speed stays.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(this);
			scroller.setmDuration(1200);
			mScroller.set(mADVpager, scroller);
		} catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
		}
        //设置ViewPager切换速度 end
		
		mADVpager.addOnPageChangeListener(new VPageOnPageChangeListener());
        mADVpager.setOnTouchListener(new View.OnTouchListener(){
            @SuppressLint("ClickableViewAccessibility")
			@Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event to the pager, so swiping still works while this
                // listener tracks the gesture.
                switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                	vPagerStartX = event.getX();
                	vPagerStartY = event.getY();
            		vPagerMove = 0;
                // `ACTION_DOWN` runs on into this case, so touch-down also stops the auto-scroll,
                // with a move of zero.
                case MotionEvent.ACTION_MOVE:
                	float move = Math.abs(event.getX() - vPagerStartX);
                	if(move > vPagerMove)
                		vPagerMove = move;
                    stopAdVpScroll();
                    break;
                case MotionEvent.ACTION_UP:
                	startAdVpScroll();
                	// Counts as a tap only if the finger moved less than 2 density units. Taps in
                	// the top-left 80×50 unit box are ignored. With density 2, a move under 4 px
                	// starting at x=170 opens the page.
                	if( vPagerMove<(2*AppData.DENSITY) ) {
                    	if(vPagerStartX>(80*AppData.DENSITY) || vPagerStartY>(50*AppData.DENSITY)) {
                    		vPagerClick();
                    	}
                	}
                    break;
                }
                return false;
            }
        });
		
		mADVpager.setCurrentItem(0);
		// With three slides this is 3, so the first `ScrollTask` step gives (3+1)%3 = 1 and the
		// strip moves to the second page.
		mCurADIndex = mADVpListViews.size();
	}
	
	/**
	 * The intent is created as `ACTION_SEND` but switched to `ACTION_VIEW`, so the URL opens in a
	 * viewer app such as a browser.
	 */
	public void vPagerClick() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse("http://www.school-portal.example/");
		intent.setData(content_url);
		startActivity(intent);	
	}
	
    /**
     * Each call adds one indicator dot and one full-size image page, so `mADDots` and
     * `mADVpListViews` stay index-aligned for `onPageSelected`.
     */
    public void addADView(File file) {
		View dotView = new View(SchoolMessageActivity.this);
		LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(40,
				LinearLayout.LayoutParams.MATCH_PARENT);
		dotLp.setMargins(6, 0, 6, 0);
		dotView.setLayoutParams(dotLp);
		dotView.setBackgroundResource(R.drawable.login_ad_dot_normal);
		mADLl.addView(dotView);
		mADDots.add(dotView);
		
		ImageView imageView = new ImageView(this);
		
		// A missing file sets the stored advert count and code to "0", so the next `initAD` takes
		// the single-default path.
		if( file==null || !file.exists() ) {
			cfgP.set("_ad_code", "0");
			cfgP.set("KEY_AD_COUNT", "0");
			imageView.setImageResource(R.drawable.ad_default);
		}
		else {
			imageView.setImageBitmap( ImageUtils.getBitmapByFile(file) );
		}
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mADVpListViews.add(imageView);
		
		// Dots appear only with two or more slides, and the first is marked selected because the
		// pager starts on page 0.
		mADVpagerSize = mADVpListViews.size();
		if( mADVpagerSize > 1 ) {
			mADLl.setVisibility(View.VISIBLE);
			mADDots.get(0).setBackgroundResource(R.drawable.login_ad_dot_select);
		}
	}

	private void startAdVpScroll() {
        // Each start makes a new executor; the first step comes after 1 s, then one every 4 s, on
        // a background thread.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        //每隔4秒轮播一次广告图片
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4, TimeUnit.SECONDS);
    }
    
    private void stopAdVpScroll() {
        // `shutdown` stops future runs of the scheduled task.
        if(scheduledExecutorService != null && !scheduledExecutorService.isShutdown()){
            scheduledExecutorService.shutdown();
        }	
    }
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
    }
    
	private void initMsgLastsData() {
		// The adapter is built on this same list object, so the click handler's edits to `list`
		// change what the adapter shows.
		list = mApplication.getCurrentUser().getMsgList();
		if( list==null ){
			list = new ArrayList<MsgLasts>();
		}
		mAdapter = new HomeMessageListAdapter(SchoolMessageActivity.this, list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener( new AdapterView.OnItemClickListener(){
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MsgLasts info = mAdapter.getItem(position);
				// Marks the row read, then removes and re-inserts it at the same index, and stores
				// the list back on the user.
				info.setUnread("0");
				list.remove(position);
				list.add(position, info);
				mApplication.getCurrentUser().setMsgList(list);
				((HomeTabActivity)getParent()).redImg(1, false, 0, 0);
				System.out.println("info.getUnread()=====>"+info.getUnread());
				// Recorded both locally and in the app cache so `onResume` and the chat screen can
				// identify this conversation.
				selPosCode = info.getCodeHashCode();
				System.out.println("selPosCode的值====>"+selPosCode);
				mApplication.setCacheMapValue(AppData.MSG_CUR_ID, selPosCode);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("MsgLasts", info);
				intent.putExtras(bundle);
				intent.setClass(SchoolMessageActivity.this, MessageChatActivity.class);
				startActivity(intent);
				mAdapter.notifyDataSetChanged();
			}
		});
		
		// The no-data view is only hidden here, never shown again, so a later empty list keeps it
		// as it was.
		if(list.size() > 0){
			mllNoData.setVisibility(View.GONE);	
		}
	}

    /**
     * Result arrives on `mHandler` as `what` 1 and is parsed as `MsgLastsList`; the progress
     * dialog is closed in `dealLoadMsgLastsListRst`.
     */
    public void doLoadMsgLastsList() {
		showProdialog(null, "数据加载中,请稍后....", null);
        
        RequestParams reqParams = new RequestParams("http://www.school-service.example/mobile/msg_lasts");
        HttpDataCallback cb =  new HttpDataCallback(mHandler, 1, MsgLastsList.class.getName());
        HttpHelper.getInstance().httpGetTask(cb, reqParams);
    }

	private void dealLoadMsgLastsListRst(Message msg) {
		hideProdialog();
		
		// `arg1` -50 is a failure carrying an `AppException` to toast, and -49 is success. A null
		// success object is ignored.
		switch (msg.arg1) {
		case -50:// 加载失败
			if( msg.obj != null ) {
				AppException exp = (AppException)msg.obj;
				exp.makeToast(SchoolMessageActivity.this);
			}
			break;
		case -49:// 加载成功
			if( msg.obj == null ) {
			} else {
				MsgLastsList list = (MsgLastsList) msg.obj;
				// Only status 0 caches the result under "msgLasts", gives it to the user and rebuilds the list.
				if (list.getStatus() == 0) {
					List<MsgLasts> info = list.getResult();
					mApplication.setCacheMapValue("msgLasts", info);
					mApplication.getCurrentUser().setMsgList(info);
					initMsgLastsData();
				}
			}
			break;
		default:
			break;
		}
	}
	
	private class ScrollTask implements Runnable {
        public void run() {
            // `mCurADIndex` is also written by `onPageSelected`. The modulo is safe because
            // `initAD` always adds at least one slide. With one slide it stays 0.
            synchronized (mADVpager) {
                mCurADIndex = (mCurADIndex + 1) % mADVpagerSize;
                mHandler.sendEmptyMessage(MSG_AD_VP_SCROLL);
            }
        }

    }
	
    /**
     * Pages are the prebuilt image views themselves, added on demand and removed when the pager
     * drops them.
     */
    public class VPagerAdapter extends PagerAdapter{       
        public List<View>  mListViews;
          
        public VPagerAdapter(List<View> mListViews) {  
            this.mListViews = mListViews;  
        }
        
        @Override  
        public void destroyItem(View container, int position, Object object) {     
           ((ViewPager)container).removeView(mListViews.get(position));     
        }
        
        @Override  
        public int getCount() {             
            return  mListViews.size();    
        }
        
        //实例化一个页卡
       @Override  
       public Object instantiateItem(View container, int position) {    
            ((ViewPager) container).addView(mListViews.get(position), 0);    
            // The view itself is returned as the page key, which is why `isViewFromObject`
            // compares by identity.
            return  mListViews.get(position);   
       }

        @Override  
        public boolean isViewFromObject(View view, Object object) {   
            return view == object;  
        }

    }
    
    /**
     * Handles local refresh broadcasts that carry `isPushNewData`; every other extra layout is
     * ignored.
     */
    public class RefreshReceiver extends BroadcastReceiver{  
        
        @Override  
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if(bundle == null || !bundle.getBoolean("isPushNewData", false)){
            	return;
            }
            if(bundle.containsKey("MsgLasts")) {
            		MsgLasts recvMsg = (MsgLasts)bundle.getSerializable("MsgLasts");
            		if( null == recvMsg ) {
            			((HomeTabActivity)getParent()).redImg(1, false, 0, 0);
            			return;
            		}
            		// Type "0" only clears the tab badge. Any other type shows the unread count as
            		// a badge and updates the list.
            		if( !recvMsg.getType().equals("0") ) {
            			int unRead = StringUtils.string2int(recvMsg.getUnread());
            			((HomeTabActivity)getParent()).redImg(1, true, 0, unRead);
                		boolean flag = false ;
                		for (int i=0; i<mAdapter.getListData().size(); i++) {
                			MsgLasts info = mAdapter.getItem(i);
                			System.out.println("===for循环======");
                			// When the conversation hash matches, the row is replaced by the
                			// received message, keeping the local `newTime` and `historyTime`.
                			if ( info.getCodeHashCode() == recvMsg.getCodeHashCode()) {
                				System.out.println("===flag 为 true===i==="+i+" info  "+info.getUnread());
                				recvMsg.setNewTime(info.getNewTime()); // 本地的加载位置沿用原行的
                				recvMsg.setHistoryTime(info.getHistoryTime());
                				mAdapter.setItem(i, recvMsg);
                				flag = true;
                				break;
                			}
                		}
    					// An unknown conversation is put at the top, ahead of all existing rows.
    					if( !flag ){
    						System.out.println("===flag 为 false======");
    						List<MsgLasts> list = new ArrayList<MsgLasts>();
    						list.add(recvMsg);
    						list.addAll(mAdapter.getListData());
    						mAdapter.setAllItem(list);
    					}
            		} else {
            			((HomeTabActivity)getParent()).redImg(1, false, 0, 0);
            		}
        		} else {
            		System.out.println("走过这里=========homeMessage===============》");
            }
        }   
    }
	
    public class VPageOnPageChangeListener implements ViewPager.OnPageChangeListener  {
        private int oldPosition = 0;

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * `oldPosition` starts at 0, matching the dot `addADView` marked selected, so the previous
		 * dot is always reset before the new one is lit.
		 */
		public void onPageSelected(int index) {	
	        mCurADIndex = index;
			mADDots.get(oldPosition).setBackgroundResource(R.drawable.login_ad_dot_normal);
			mADDots.get(index).setBackgroundResource(R.drawable.login_ad_dot_select);
			oldPosition = index;
		}
        
    }

}
