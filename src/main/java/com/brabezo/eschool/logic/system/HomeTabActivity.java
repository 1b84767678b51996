/*
 * Runs the main tabbed screen and picks its tab set from the user's role: three tabs for teachers,
 * or four tabs plus a sliding terminal-list menu for everyone else. The current user held by
 * AppContext drives most of it. Its child list, selected child index and message list decide which
 * tab shows, the header name and face, and the unread badge. Network calls go through HttpHelper
 * with mHandler as the callback target, so each reply reaches a deal* method on the UI thread,
 * keyed by message code. init registers a push receiver that onDestroy must unregister; the
 * receiver forwards push data as REFRESHDATA broadcasts. A two-page ViewPager holds the menu, and
 * its scroll offset drives the icon animations of v1, v2 and v3.
 */
package com.brabezo.eschool.logic.system;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.AppData;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.ResultStr;
import com.brabezo.eschool.bean.User;
import com.brabezo.eschool.bean.msg.MsgLasts;
import com.brabezo.eschool.bean.terminal.TerminalPart;
import com.brabezo.eschool.bean.terminal.TerminalPartList;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.common.ConfireDlg;
import com.brabezo.eschool.logic.common.ConfireDlg2;
import com.brabezo.eschool.logic.common.widget.CircleImageView;
import com.brabezo.eschool.logic.common.widget.FixedSpeedScroller;
import com.brabezo.eschool.logic.system.schools.SchoolApplyActivity;
import com.brabezo.eschool.logic.system.schools.SchoolMessageActivity;
import com.brabezo.eschool.logic.terminal.card.AddPhoneNumActivity;
import com.brabezo.eschool.server.AppService;
import com.brabezo.eschool.util.DateUtils;
import com.brabezo.eschool.util.StringUtils;
import com.brabezo.eschool.util.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A TabActivity, so each tab's content is a separate activity started from an Intent rather than a
 * view inflated here.
 */
@SuppressWarnings("deprecation")
public class HomeTabActivity extends TabActivity {
	/**
	 * Handler "what" code for the push-bind reply; it must stay distinct from MSG_GET_CARDS (1),
	 * MSG_ADDTNUM (4) and INTENT_DEL_CARD (10), which share the same switch.
	 */
	private static final int MSG_PUSHBIND = 3;
	private static final int MSG_CHECK_VER = -1;

	public AppContext mApplication;
	private List<TerminalPart> cardList;

	public BaiduPushBindReceiver mBaiduPushBindReceiver;
	protected ProgressDialog mProdialog;
	protected Handler mHandler;
	private ViewPager vp;
	private View v1, v2, v3;

	private ListView mListView;
	private TextView terminalTV;
	private ImageView addIV;
	private User user;
	/**
	 * isMenuOpen is true while ViewPager page 0 (the terminal list) is showing. isStartAnim lets
	 * onPageScrolled animate the icons; moreClick clears it so its own 400 ms animations are not
	 * overwritten mid-run.
	 */
	private boolean isMenuOpen, isStartAnim;
	/**
	 * Rebound on every getTabItemView and redImg call, so it always points at the last badge
	 * touched, not at a fixed tab.
	 */
	private TextView redImg;
	private LinearLayout morell;
	private List<View> viewList;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Static flag; when set, the next idle scroll state refreshes the terminal list adapter and
	 * clears the flag.
	 */
	public static boolean isChangeIcon;
	private String tNum;
	private RelativeLayout rlMoreMsg;
	private LinearLayout llMoreMsg;
	private TextView mChildInfoTv;
	private CircleImageView mUserFaceIv;
	private HomeTabActivityListAdapter listAdapter;
	/**
	 * Index of the terminal last picked in the list; myOnItemClickMsg compares against it so
	 * re-tapping the same row only closes the menu.
	 */
	private int oldItem;
	private String uid;

	private boolean refreshMessageFlag;
	/**
	 * These labels double as tab ids; onTabChanged compares against the second one, so renaming it
	 * means updating that check too.
	 */
	private String[] mTextviewArray = { "地图", "终端", "消息", "更多" };
	private int[] mImageViewArray = { R.drawable.tab_map_btn,
			R.drawable.tab_set_btn, R.drawable.tab_message_btn,
			R.drawable.tab_more_btn };
	/**
	 * Activity launched for each tab, index-aligned with mTextviewArray and mImageViewArray.
	 */
	@SuppressWarnings("rawtypes")
	private Class[] fragmentArray = { HomeMapActivity.class,
			HomeSetActivity.class, HomeMessageActivity.class,
			HomeMoreActivity.class };

	/**
	 * Teacher tab labels, aligned by index with mSchoolImageViewArray and fragmentSchoolArray.
	 */
	private String[] mSchoolTextviewArray = { "应用", "消息", "更多" };
	private int[] mSchoolImageViewArray = { R.drawable.tab_set_btn,
			R.drawable.tab_message_btn, R.drawable.tab_more_btn, };

	@SuppressWarnings("rawtypes")
	private Class[] fragmentSchoolArray = { SchoolApplyActivity.class,
			SchoolMessageActivity.class, HomeMoreActivity.class,
	};
	TabHost.TabSpec tabSpec;
	private boolean isSchool = false;
	/**
	 * Indicator views in tab order; redImg looks badges up by this index, so the list must be
	 * filled before showPoint runs.
	 */
	List<View> list = new ArrayList<View>();
	/**
	 * Sum of unread counts from the last showPoint; redImg adds it when called with numMsg 0 and
	 * resets it when the badge is hidden.
	 */
	private int numMSGCount;

	private TabHost mTabHost;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_tap);

		// The handler must exist before any HTTP call or dialog cancel can post to it.
		createHandler();

		mApplication = (AppContext) getApplication();
		mApplication.getCurrentUser().setLogined(true);
		user = mApplication.getCurrentUser();
		preferences = getSharedPreferences("appData",
				MODE_PRIVATE);
		editor = preferences.edit();
		// Header views must be bound before tab setup, since initSchoolTab and the tab-change
		// listener toggle rlMoreMsg and llMoreMsg.
		initView();
		// Precondition: the child list has at least one entry, or get(0) throws.
		TerminalPart terPart = mApplication.getCurrentUser().getChildList().get(0);
		type = terPart.getType();
		System.out.println("TerminalPart===>"+type);

		// Only a role id equal to "teacher" selects the school layout; an empty role id leaves
		// isSchool false. It must be set before the tab build because getTabItemView picks its
		// arrays from this flag.
		if (!StringUtils.isEmpty(user.getRoleId())) {
			isSchool = user.getRoleId().equals("teacher");
			System.out.println("isSchool的值====》"+isSchool);
		}
		Utils.saveSharedPreferences("userRole",
				"isscahool", isSchool);
		if (isSchool) {
			initSchoolTab();

		} else {
			// Order matters: initHomeTab fills the indicator list that showPoint reads, and
			// setChildMsg needs the header views bound in initView.
			nullCardShowMap();
			initHomeTab();

			setChildMsg();

			initViewPage();
			showPoint();
		}
		// 两种角色都启动推送（老师的消息、应用页也接收推送）
		init();
	}

	/**
	 * Builds every indicator view first, then one tab per entry from the three school arrays.
	 */
	private void initSchoolTab() {
		mTabHost = getTabHost();
		for (int i = 0; i < mSchoolImageViewArray.length; i++) {
			list.add(getTabItemView(i));
		}
		for (int i = 0; i < mSchoolImageViewArray.length; i++) {
			tabSpec = mTabHost.newTabSpec(mSchoolTextviewArray[i])
					.setIndicator(list.get(i))
					.setContent(new Intent(this, fragmentSchoolArray[i]));
			mTabHost.addTab(tabSpec);
			mTabHost.setCurrentTab(0);
			rlMoreMsg.setVisibility(View.GONE);
			llMoreMsg.setVisibility(View.GONE);
		}

		// The bound of 3 matches the teacher tab count. Replacing each indicator's click listener
		// means selection happens only through setCurrentTab here.
		for (int i = 0; i < 3; i++) {
			final int index = i;
			mTabHost.getTabWidget().getChildAt(i)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mTabHost.setCurrentTab(index);
							System.out.println("点击mTabHost" + index);
						}
					});
		}

	}

	private void initView() {
		rlMoreMsg = (RelativeLayout) findViewById(R.id.rl_moreMsg);
		llMoreMsg = (LinearLayout) findViewById(R.id.ll_moreMsg);
		mChildInfoTv = (TextView) findViewById(R.id.tv_today_date);
		mUserFaceIv = (CircleImageView) findViewById(R.id.iv_useface);
		morell = (LinearLayout) findViewById(R.id.home_tab_ll);
	}

	/**
	 * Adds up every MsgLasts unread string and badges tab 2 with the total. For example, unread
	 * values "3", "0" and "5" give 8 and call redImg(2, true, 8, 0), which shows "8". A null list
	 * or a zero total hides the badge.
	 */
	private void showPoint() {
		numMSGCount = 0;
		List<MsgLasts> list = mApplication.getCurrentUser().getMsgList();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				System.out.println("第" + i + "个数值为====》" + list.get(i).getUnread());
				numMSGCount += StringUtils.string2int(list.get(i).getUnread());
			}
			System.out.println("numMSGCount==的值为===>" + numMSGCount);
			if (numMSGCount != 0) {
				redImg(2, true, numMSGCount, 0);
			} else {
				redImg(2, false, 0, 0);
			}
		} else {
			redImg(2, false, 0, 0);
		}
	}

	/**
	 * Adds the four tabs, hides or shows the map tab from the first child's type, and hooks the
	 * clicks and the header switch.
	 */
	private void initHomeTab() {
		mTabHost = getTabHost();

		for (int i = 0; i < mImageViewArray.length; i++) {
			list.add(getTabItemView(i));
		}

		for (int i = 0; i < mImageViewArray.length; i++) {
			// 为每一个Tab按钮设置图标、文字和内容
			tabSpec = mTabHost.newTabSpec(mTextviewArray[i])
					.setIndicator(list.get(i))
					.setContent(new Intent(this, fragmentArray[i]));
			mTabHost.addTab(tabSpec);
		}

		changeTab(0);

		// Passes 4 to match the four tabs just added.
		listenTabClicks(4);

		// 终端页显示llMoreMsg，其余页显示rlMoreMsg
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals("终端")) {
					rlMoreMsg.setVisibility(View.GONE);
					llMoreMsg.setVisibility(View.VISIBLE);
				} else {
					llMoreMsg.setVisibility(View.GONE);
					rlMoreMsg.setVisibility(View.VISIBLE);
				}
			}
		});

		// The three menu icons animated by scroll position and by moreClick; they are looked up
		// only in the non-teacher layout.
		v1 = findViewById(R.id.home_more1);
		v2 = findViewById(R.id.home_more2);
		v3 = findViewById(R.id.home_more3);
	}

	public boolean isCurrent(int index) {
		return mTabHost.getCurrentTab() == index;
	}

	/**
	 * Each indicator click selects its tab, refreshes the header and badge, and then runs
	 * switchTab. A click on the tab that is already current still goes through, which is what
	 * gives the map tab its tap-twice refresh.
	 */
	private void listenTabClicks(int numTab) {
		for (int i = 0; i < numTab; i++) {
			final int index = i;
			mTabHost.getTabWidget().getChildAt(i)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mTabHost.setCurrentTab(index);
							System.out.println("点击mTabHost" + index);
							setChildMsg();
							showPoint();
							switchTab(index);
						}
					});
		}
	}

	/**
	 * Only tab 0 reacts, and only when the current child's type is not "0", the type changeTab
	 * hides the map tab for.
	 */
	private void switchTab(int tab) {
		switch (tab) {
		case 0:
			String type = AppContext.getInstance().getCurrentUser().getCurChildInfo().getType();
			if(!type.equals("0")){
				onRefreshMap();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Copies the current child's name and face image into the header.
	 */
	private void setChildMsg() {
		TerminalPart mCard = mApplication.getCurrentUser().getCurChildInfo();
		mChildInfoTv.setText(mCard.getName());
		Utils.loadHeadImage(mCard.getFace_img(), mUserFaceIv);
	}

	/**
	 * Inflates one tab indicator. The badge is hidden on tabs that never count messages: 0 and 2
	 * for teachers, 1 and 3 for others.
	 */
	private View getTabItemView(int index) {
		View view = getLayoutInflater().inflate(R.layout.tab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.tab_item_iv);
		TextView textView = (TextView) view.findViewById(R.id.tab_item_tv);
		redImg = (TextView) view.findViewById(R.id.red_rots);
		System.out.println("redImg" + index + redImg);
		if (isSchool) {
			imageView.setImageResource(mSchoolImageViewArray[index]);
			textView.setText(mSchoolTextviewArray[index]);

			if (index == 0 || index == 2) {
				redImg.setVisibility(View.GONE);
			}
		} else {
			imageView.setImageResource(mImageViewArray[index]);
			textView.setText(mTextviewArray[index]);
			if (index == 3 || index == 1) {
				redImg.setVisibility(View.GONE);
			}
		}

		return view;
	}

	/**
	 * Counts: msgNumber = numMsg + msgAdd, plus numMSGCount when numMsg is 0. For example,
	 * redImg(2, true, 0, 2) with numMSGCount 8 shows "10". When numMsg and msgAdd are both 0, the
	 * count is forced to 1. Values above 99 show "99+".
	 */
	public void redImg(int index, Boolean isShow, int numMsg, int msgAdd) {
		redImg = (TextView) list.get(index).findViewById(R.id.red_rots);

		if (isShow) {

			redImg.setVisibility(View.VISIBLE);
			// 如果numMsg为0，且numMSGCount的值不为0，则未读消息数=记录数+新增数；
			// 如果numMsg不为0，未读消息数=numMsg+新增数。
			int msgNumber = numMsg + msgAdd;
			if (numMsg == 0 && numMSGCount != 0) {
				msgNumber += numMSGCount;
			}

			if (numMsg == 0 && msgAdd == 0) {
				msgNumber = 1;
			}
			if (msgNumber > 99) {
				redImg.setText("99+");
			} else {
				redImg.setText(msgNumber + "");
			}
		} else {
			numMSGCount = 0;
			redImg.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the custom push notification from resource names resolved at runtime, registers it as
	 * builder id 1, then registers the push receiver and starts AppService.
	 */
	private void init() {
		String pkgName = getPackageName();
		// Push: 设置自定义的通知样式
		Resources resource = getResources();
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				resource
						.getIdentifier("notification_custom_builder", "layout",
								pkgName), resource.getIdentifier(
						"notification_icon", "id", pkgName), resource
						.getIdentifier("notification_title", "id", pkgName),
				resource.getIdentifier("notification_text", "id", pkgName));
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE);
		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(resource.getIdentifier("ic_notification",
				"drawable", pkgName));
		// The sound is a fixed entry under the internal audio media store, built as a content URI
		// string.
		cBuilder.setNotificationSound(Uri.withAppendedPath(
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6").toString());
		PushManager.setNotificationBuilder(this, 1, cBuilder);

		// 注册推送绑定广播接收器
		mBaiduPushBindReceiver = new BaiduPushBindReceiver();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("android.intent.action.BAIDUPUSH");
		// Restricting to AppData.PERMISSION_REFRESH means only senders holding that permission
		// reach the receiver.
		registerReceiver(mBaiduPushBindReceiver, filter2, AppData.PERMISSION_REFRESH, null); // 只收本应用发的推送
		AppService.toStartService(this);
	}

	/**
	 * Pairs with the registerReceiver call in init; Android throws IllegalArgumentException if a
	 * receiver is unregistered twice.
	 */
	public void unReceiver() {
		unregisterReceiver(mBaiduPushBindReceiver);
	}

	/**
	 * Handles only arg1 -49; any other code is ignored. On status 0 it records today as recDay, so
	 * the receiver skips rebinding until the date changes. It then splits the comma-separated
	 * result into push tags; for example, "a,b" becomes ["a", "b"].
	 */
	public void dealPushBind(Message msg) {
		switch (msg.arg1) {
		case -49:
			if (msg.obj != null) {
				ResultStr info = (ResultStr) msg.obj;
				if (info.getStatus() == 0) {
					// 记录绑定日期
					editor.putString("recDay", DateUtils.getNowDay());
					editor.commit();
					if (!StringUtils.isEmpty(info.getResult())) {
						String[] ids = info.getResult().split(",");
						List<String> list = new ArrayList<String>();
						for (String id : ids) {
							list.add(id);
						}
						PushManager.setTags(this, list);
					}
				}
			}
			break;
		}
	}

	/**
	 * Created on the UI thread in onCreate, so every HTTP callback posted here runs on the main
	 * looper; it dispatches on msg.what.
	 */
	@SuppressLint("HandlerLeak")
	protected void createHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_GET_CARDS:
					dealLoadMyStudentCardList(msg);
					break;
				case MSG_PUSHBIND:
					dealPushBind(msg);
					break;
				case MSG_ADDTNUM:
					dealAddTNumRequestRst(msg);
					break;
				case INTENT_DEL_CARD:
					dealDelTNumRequestRst(msg);
					break;
				}
			}
		};
	}

	/**
	 * Page 0 is the terminal list with its add button; page 1 is an empty TextView that stands for
	 * the closed menu. The method runs again after every list reload, which is why old page
	 * listeners are cleared first.
	 */
	private void initViewPage() {

		View v = View.inflate(this, R.layout.home_tab_listview, null);
		mListView = (ListView) v.findViewById(R.id.home_tab_list);

		terminalTV = (TextView) v.findViewById(R.id.terminal_text);

		cardList = mApplication.getCurrentUser().getChildList();
		// A first child with id "-1" means there are no terminals, so the hint text replaces the
		// list.
		if (cardList.get(0).getId().equals("-1")) {
			terminalTV.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			terminalTV.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}

		addIV = (ImageView) v.findViewById(R.id.home_tab_addTid);
		addIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBindCardDlg();
			}
		});

		// The adapter wraps the same list object the user holds as its child list.
		mListView.setAdapter(listAdapter = new HomeTabActivityListAdapter(this,
				cardList));
		mListView.setOnItemLongClickListener(new MyOnItemLongClickListener());
		mListView.setOnItemClickListener(new MyOnItemClickListener());

		viewList = new ArrayList<View>();
		viewList.add(v);
		viewList.add(new TextView(this));
		vp = (ViewPager) findViewById(R.id.home_tab_vPager);
		vp.clearOnPageChangeListeners();// 重新加载时换掉上一次的监听
		vp.addOnPageChangeListener(new MyOnPageChangeListener());
		vp.setAdapter(new MyPagerAdapter(viewList));
		vp.setOffscreenPageLimit(3);
		// viewList has two pages, so these calls select 0 and then 1, leaving the pager on the
		// closed-menu page.
		vp.setCurrentItem(viewList.size() - 2);
		vp.setCurrentItem(viewList.size() - 1);
		/**
		 * 修改ViewPager的滑动速度。
		 */
		try {
			// Swaps ViewPager's private scroller for a FixedSpeedScroller with a 600 ms duration,
			// so page changes slide slower. If the field cannot be reached, the exception is
			// swallowed and the default scroller stays.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(
					vp.getContext());
			scroller.setmDuration(600);
			mScroller.set(vp, scroller);
		} catch (Exception e) {

		}
	}

	public void llClick(View v) {
		moreClick(v);
	}

	/**
	 * Returns true when the menu was already closed, so the caller may go on with back handling.
	 * Returns false after closing an open menu.
	 */
	public boolean onChildBackPressed() {
		boolean b = isMenuOpen;
		if (isMenuOpen) {
			moreClick(null);
		}
		return !b;
	}

	/**
	 * Remembers the last rotation and scale of each icon so that each short scroll animation
	 * starts where the previous one ended.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		int nowpage;
		int v2oldR = -180, v1oldR = -135, v3oldR = -225;
		float v1oldS = (float) 0.74, v3oldS = (float) 0.74;

		@Override
		public void onPageScrollStateChanged(int state) {

			// ViewPager state 0 is idle and 1 is dragging; either one lets scroll-driven
			// animations run again after moreClick disabled them.
			if (state == 0 || state == 1) {
				isStartAnim = true;
			}
			// When the pager comes to rest on page 1 with the menu closed, the overlay is hidden
			// so it stops blocking touches.
			if (state == 0 && nowpage == 1 && isMenuOpen == false) {
				morell.setVisibility(View.GONE);
				isMenuOpen = false;
			}
			if (state == 0) {
				v2oldR = -180;
				v1oldR = -135;
				v3oldR = -225;
				v1oldS = (float) 0.74;
				v3oldS = (float) 0.74;
				if (isChangeIcon) {
					isChangeIcon = false;
					listAdapter.notifyDataSetChanged();
				}
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Overlay alpha falls from 128 at page 0 to 0 at page 1; for example, offset 0.5 on
			// page 0 gives 64.
			morell.setBackgroundColor(Color.argb(
					(int) (128 * (1 - position - positionOffset)), 0, 0, 0));
			if (isStartAnim) {

				// With p = position + offset, v2 turns from -180 to -360. v1 turns from -135 to
				// -360 and v3 from -225 to -360, both scaling from 0.74 to 1. At p 0.5, v2 is at
				// -270 and v1 at -247 with scale 0.87. The assignment inside each argument stores
				// the new value for the next frame.
				v2.startAnimation(getRotateAnimation(v2oldR,
						v2oldR = -180 - (int) (180 * (position + positionOffset)),
						(float) 0.5, 100));
				startScaleAndRotateAnimation(
						v1,
						v1oldR,
						v1oldR = -135 - (int) (225 * (position + positionOffset)),
						(float) 3.8,
						v1oldS,
						v1oldS = (float) 0.74 + (float) 0.26 * (position + positionOffset),
						100);
				startScaleAndRotateAnimation(
						v3,
						v3oldR,
						v3oldR = -225 - (int) (135 * (position + positionOffset)),
						(float) -2.8, v3oldS, v3oldS = v1oldS, 100);
			}
		}

		@Override
		public void onPageSelected(int position) {
			nowpage = position;
			// Landing on page 1 means the menu is closed, whether it got there by swipe or by
			// code.
			if (position == 1) {
				isMenuOpen = false;
			}
		}
	}

	/**
	 * Serves a fixed list of views. destroyItem removes nothing, so pages stay attached once
	 * added, and isViewFromObject is an identity check because instantiateItem returns the view
	 * itself.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		List<View> data;

		MyPagerAdapter(List<View> listView) {
			this.data = listView;
		}

		public int getCount() {
			return data.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(data.get(position));
			return data.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Toggles the menu by paging only; the icon motion then comes from onPageScrolled.
	 */
	public void rl_moreClick(View v) {
		if (!isMenuOpen) {
			morell.setBackgroundColor(Color.parseColor("#00000000"));
			morell.setVisibility(View.VISIBLE);
			isMenuOpen = true;
			morell.setClickable(true);
			vp.setCurrentItem(0);
		} else {
			isMenuOpen = false;
			morell.setClickable(false);
			vp.setCurrentItem(1);
		}
	}

	/**
	 * Toggles the menu with explicit 400 ms icon animations, turning scroll-driven ones off first.
	 * Opening shows a transparent overlay at once, then animates and pages to 0 after 100 ms.
	 * Closing animates the icons back to -360 at full scale and pages to 1. It is called with null
	 * from code paths that need the menu closed.
	 */
	public void moreClick(View v) {
		isStartAnim = false;
		if (!isMenuOpen) {
			morell.setBackgroundColor(Color.parseColor("#00000000"));
			morell.setVisibility(View.VISIBLE);
			isMenuOpen = true;

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startScaleAndRotateAnimation(v1, 0, -135, (float) 3.8,
							(float) 1, (float) 0.74, 400);
					startScaleAndRotateAnimation(v3, 0, -225, (float) -2.8,
							(float) 1, (float) 0.74, 400);
					v2.startAnimation(getRotateAnimation(0, -180, (float) 0.5,
							400));
					morell.setClickable(true);
					vp.setCurrentItem(0);
				}
			}, 100);
		} else {
			isMenuOpen = false;
			morell.setClickable(false);
			startScaleAndRotateAnimation(v1, -135, -360, (float) 3.8,
					(float) 0.74, (float) 1, 400);
			startScaleAndRotateAnimation(v3, -225, -360, (float) -2.8,
					(float) 0.74, (float) 1, 400);
			v2.startAnimation(getRotateAnimation(-180, -360, (float) 0.5, 400));
			vp.setCurrentItem(1);
		}
	}

	/**
	 * The pivot is the view's horizontal centre and a fraction y of its own height; y values like
	 * 3.8 or -2.8 put the pivot outside the view, so the icon swings in an arc. fillAfter keeps
	 * the final angle.
	 */
	public RotateAnimation getRotateAnimation(int start, int stop, float y,
			int time) {
		RotateAnimation rotateAnimation = new RotateAnimation(start, stop,
				RotateAnimation.RELATIVE_TO_SELF, (float) 0.5,
				RotateAnimation.RELATIVE_TO_SELF, y);
		rotateAnimation.setDuration(time);
		rotateAnimation.setFillAfter(true);
		return rotateAnimation;
	}

	/**
	 * Scales only along x, from startX to stopX, pivoting at 70% width, and rotates in the same
	 * set so both run for time ms with a shared interpolator.
	 */
	public void startScaleAndRotateAnimation(View v, int start, int stop,
			float y, float startX, float stopX, int time) {
		AnimationSet animationSet = new AnimationSet(true);
		ScaleAnimation scaleAnimation = new ScaleAnimation(startX, stopX, 1, 1,
				Animation.RELATIVE_TO_SELF, (float) 0.7,
				Animation.RELATIVE_TO_SELF, (float) 0.5);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(getRotateAnimation(start, stop, y, time));
		animationSet.setDuration(time);
		animationSet.setFillAfter(true);
		v.startAnimation(animationSet);
	}

	public void startTranslateAnimation(View v, int startX, int stopX) {
		TranslateAnimation t = new TranslateAnimation(startX, stopX, 0, 0);
		t.setDuration(400);
		t.setFillAfter(true);
		v.startAnimation(t);
	}

	// 刷新地图
	private Runnable refreshMapRun = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent();
			intent.putExtra("isRefresh", true);
			intent.setAction("android.intent.action.REFRESHDATA");
			sendBroadcast(intent);
			System.out.println("刷新HomeMapActivity");
		}
	};

	// 刷新信息
	private Runnable refreshMessageRun = new Runnable() {
		@Override
		public void run() {
			System.out.println("刷新HomeMessageActivity");
		}
	};

	private Runnable checkLastRun3 = new Runnable() {
		@Override
		public void run() {
		}
	};

	/** 切换终端 按钮切换激活 */
	public void changeTab(int index) {
		// 终端类型为0时隐藏地图页并切换到终端页
		String type = mApplication.getCurrentUser().getChildList().get(index).getType();
		if (type.equals("0")) {
			mTabHost.getTabContentView().getChildAt(0).setVisibility(View.GONE);
			mTabHost.getTabWidget().getChildTabViewAt(0)
					.setVisibility(View.GONE);
			mTabHost.setCurrentTab(1);
		} else {
			mTabHost.getTabContentView().getChildAt(0)
					.setVisibility(View.VISIBLE);
			mTabHost.getTabWidget().getChildTabViewAt(0)
					.setVisibility(View.VISIBLE);
			mTabHost.setCurrentTab(0);
		}
	}

	/**
	 * Same rule as changeTab(int), but takes the type directly instead of reading it from the
	 * child list.
	 */
	public void changeTab(String type) {
		if (type.equals("0")) {
			mTabHost.getTabContentView().getChildAt(0).setVisibility(View.GONE);
			mTabHost.getTabWidget().getChildTabViewAt(0)
					.setVisibility(View.GONE);
			mTabHost.setCurrentTab(1);
		} else {
			mTabHost.getTabContentView().getChildAt(0)
					.setVisibility(View.VISIBLE);
			mTabHost.getTabWidget().getChildTabViewAt(0)
					.setVisibility(View.VISIBLE);
			mTabHost.setCurrentTab(0);
		}

	}

	/**
	 * tab上的字样变动
	 * 
	 * @param index
	 * @param textTV
	 */
	public void changeTabTextView(int index, String textTV) {
		// Assumes the indicator root is a LinearLayout with its label at child 1; any other layout
		// makes these casts throw ClassCastException.
		LinearLayout mView = (LinearLayout) mTabHost.getTabWidget()
				.getChildTabViewAt(index);
		TextView txtV = (TextView) mView.getChildAt(1);
		txtV.setText(textTV);

	}

	/******************** 终端信息管理 ********************/
	private String type;
	/**
	 * Request code for the add-terminal activity, matched in onActivityResult.
	 */
	private static final int INTENT_ADD_CARD = 2;
	private static final int MSG_ADDTNUM = 4;
	private static final int INTENT_DEL_CARD = 10;
	private static final int MSG_GET_CARDS = 1;

	private int nowPage;

	/**
	 * Both branches key off the isBind extra. A bind event calls the bind endpoint at most once
	 * per day: recDay defaults to "0", so the first run always binds. Device type 3, the package
	 * name and the user id go along with the channel id, and the reply returns as MSG_PUSHBIND.
	 * Any other event re-broadcasts pushData as REFRESHDATA with isPushNewData set.
	 */
	public class BaiduPushBindReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getBooleanExtra("isBind", false)) { // 绑定状态处理
				String nowDay = DateUtils.getNowDay();
				String recDay = preferences.getString("recDay", "0");
				if (!nowDay.equals(recDay)) {
					String channelId = intent.getStringExtra("channelId");
					Map<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put("cid", channelId);
					paramMap.put("dtype", 3); // 设备类型
					paramMap.put("pkg", mApplication.getPackageInfo().packageName);
					paramMap.put("bid", intent.getStringExtra("userId"));
					RequestParams reqParams = new RequestParams(
							"http://www.terminal-server.example/mobile/push_bind", paramMap);
					HttpDataCallback cb = new HttpDataCallback(mHandler,
							MSG_PUSHBIND, ResultStr.class.getName());
					HttpHelper.getInstance().httpGetTask(cb, reqParams);
				}
			}
			if (!intent.getBooleanExtra("isBind", false)) { // 收到数据处理
				String[] pushData = intent.getStringArrayExtra("pushData");

				// 启动刷新操作
				Intent intent1 = new Intent();
				intent1.putExtra("isPushNewData", true);
				intent1.putExtra("pushData", pushData);
				intent1.setAction("android.intent.action.REFRESHDATA");
				context.sendBroadcast(intent1);
			}

		}
	}

	/**
	 * Opens the input screen for a numeric student card number; the entry comes back through
	 * onActivityResult under INTENT_ADD_CARD.
	 */
	private void showBindCardDlg() {
		Intent intent = new Intent();
		intent.setClass(this, AddPhoneNumActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("KEY_TITLE", "添加终端");
		bundle.putString("KEY_INPUT1", "学生证号码：");
		bundle.putInt("KEY_INPUT1_TYPE", InputType.TYPE_CLASS_NUMBER);
		bundle.putString("KEY_EX_TEXT", getString(R.string.text_bind_card));
		intent.putExtras(bundle);
		startActivityForResult(intent, INTENT_ADD_CARD);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case INTENT_ADD_CARD:
			if (resultCode == RESULT_OK) {
				moreClick(null);
				showProdialog(null, "正在处理,请稍后....", null);
				// tNum is kept in a field because dealAddTNumRequestRst needs it later for the
				// SMS. The name sent is its last five characters; for example, "13800001234" gives
				// "01234". Input shorter than five characters makes substring throw.
				tNum = data.getExtras().getString("KEY_INPUT1");
				int tNumLen = tNum.length();
				Map<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("number", tNum);
				paramMap.put("name", tNum.substring(tNumLen - 5));
				paramMap.put("meid", "");
				RequestParams reqParams = new RequestParams(
						"http://www.terminal-server.example/mobile/terminal_add", paramMap);
				HttpDataCallback cb = new HttpDataCallback(mHandler,
						MSG_ADDTNUM, ResultStr.class.getName());
				HttpHelper.getInstance().httpGetTask(cb, reqParams);
			}
			break;
		}
	}

	/** 添加终端 */
	public void dealAddTNumRequestRst(Message msg) {
		hideProdialog();
		switch (msg.arg1) {
		case -50:
			hideProdialog();
			if (msg.obj != null) {
				((AppException) msg.obj).makeToast(this);
			}
			break;
		case -49:
			if (msg.obj != null) {
				ResultStr info = (ResultStr) msg.obj;
				if (info.getStatus() == 0) {
					Utils.sendSMSCmd(tNum, "#CT"
							+ StringUtils.getSyncSmsCode(tNum)
							+ "013203.0.113.31:8083");
					doLoadMyStudentCardList();
				} else {
					showShortToast(info.getMsg());
				}
			}
			break;
		}
	}

	/***************************** 停止终端 ****************************************/
	public void doDelTNum(String tid) {
		moreClick(null);
		showProdialog(null, "正在删除终端信息...", null);
		morell.setVisibility(View.GONE);

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("tid", tid);
		RequestParams reqParams = new RequestParams(
				"http://www.terminal-server.example/mobile/terminal_del", paramMap);
		HttpDataCallback cb = new HttpDataCallback(mHandler, INTENT_DEL_CARD,
				ResultStr.class.getName());
		HttpHelper.getInstance().httpPostTask(cb, reqParams);

	}

	/** 删除终端 */
	public void dealDelTNumRequestRst(Message msg) {
		hideProdialog();
		switch (msg.arg1) {
		case -50:
			hideProdialog();
			if (msg.obj != null) {
				((AppException) msg.obj).makeToast(this);
			}
			break;
		case -49:
			if (msg.obj != null) {
				ResultStr info = (ResultStr) msg.obj;
				if (info.getStatus() == 0) {
					mApplication.getCurrentUser().setChildIndex(0);
					doLoadMyStudentCardList();
				} else {
					showShortToast(info.getMsg());
				}
			}
			break;
		}
	}

	/******************** 终端信息管理 ********************/
	public void doLoadMyStudentCardList() {
		showProdialog(null, "正在刷新终端信息...", null);

		Map<String, Object> paramMap = new HashMap<String, Object>();
		RequestParams reqParams = new RequestParams(
				"http://www.terminal-server.example/mobile/terminal_lists", paramMap);
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_GET_CARDS,
				TerminalPartList.class.getName());
		HttpHelper.getInstance().httpPostTask(cb, reqParams);
	}

	/**
	 * On -49 it replaces the user's child list and rebuilds the pager so the adapter wraps the new
	 * list. It then re-applies the tab rule and the header for the saved index, asks the map to
	 * refresh, and highlights the selected row. Other codes only dismiss the progress dialog.
	 */
	public void dealLoadMyStudentCardList(Message msg) {
		hideProdialog();
		switch (msg.arg1) {
		case -49:
			if (msg.obj != null) {
				showShortToast("操作成功！");
				TerminalPartList cl = (TerminalPartList) msg.obj;
				mApplication.getCurrentUser().setChildList(cl.getResult());

				if ((cl.getResult() == null) || (cl.getResult().size() == 0)) {
					terminalTV.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else {
					terminalTV.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
				oldItem = mApplication.getCurrentUser().getChildIndex();

				initViewPage();
				changeTab(mApplication.getCurrentUser().getChildIndex());
				setChildMsg();
				// 刷新地图数据
				Intent intent = new Intent();
				intent.putExtra("isRefresh", true);
				intent.setAction("android.intent.action.REFRESHDATA");
				sendBroadcast(intent);
				listAdapter
						.setItemColor(mApplication.getCurrentUser().getChildIndex());
			} else {
				showShortToast("刷新失败，请重启");
			}
			break;
		}
	}

	/***
	 * 如果终端为空显示提示
	 */
	public void nullCardShowMap() {
		System.out.println("mApplication.getUser().getChildList()=====>"
				+ mApplication.getCurrentUser().getChildList().get(0).getName());
		System.out
				.println("mApplication.getUser().getChildList()=====>"
						+ mApplication.getCurrentUser().getCurChildInfo().getName());
		if (mApplication.getCurrentUser().getCurChildInfo().getName()
				.equals("暂无终端")) {
			ConfireDlg2 dlg = new ConfireDlg2.Builder(this)
					.setTitle("提示")
					.setContent(R.string.null_card_msg)
					.setYesButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showBindCardDlg();
						}
					}).setNoButton("否", null).create();
			dlg.show();
		}
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {

			// 正在定位时先确认是否取消本次定位
			boolean isOnline = HomeMapActivity.isSearchingVisible;
			if (isOnline) {
				ConfireDlg cfgDlg = new ConfireDlg.Builder(
						HomeTabActivity.this).setTitle("提示")
						.setContent("正在定位，是否取消本次立即定位")
						.setYesButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								myOnItemClickMsg(position);
								dialog.dismiss();
							}
						}).create();
				cfgDlg.show();
			} else {
				myOnItemClickMsg(position);
			}

		}

		/**
		 * Always closes the menu. When a different row was picked, the tab rule runs at once, but
		 * the child index, header, map refresh and highlight wait 400 ms, the length of the close
		 * animation.
		 */
		public void myOnItemClickMsg(final int position) {

			moreClick(null);
			if (oldItem != position) {
				oldItem = position;

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mApplication.getCurrentUser().setChildIndex(position);
						setChildMsg();
						// 刷新地图数据
						Intent intent = new Intent();
						intent.putExtra("isRefresh", true);
						intent.setAction("android.intent.action.REFRESHDATA");
						sendBroadcast(intent);
						listAdapter.setItemColor(position);
					}
				}, 400);

				changeTab(position);
			}
		}

	}

	class MyOnItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			long[] pattern = { 0, 500 };
			// The pattern waits 0 ms and then vibrates for 500 ms; -1 means it does not repeat.
			vibrator.vibrate(pattern, -1);

			ConfireDlg cfgDlg = new ConfireDlg.Builder(HomeTabActivity.this)
					.setTitle("警告").setContent("您确定要删除该终端吗？数据将无法恢复，请谨慎操作！")
					.setYesButton("确定刪除", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							popDialog(position);
							dialog.dismiss();
						}
					}).setNoButton("取消", null).create();
			cfgDlg.show();
			return true;
		}
	}

	/**
	 * A second confirmation, so deletion takes two separate approvals.
	 */
	private void popDialog(final int position) {
		ConfireDlg cfgDlg = new ConfireDlg.Builder(HomeTabActivity.this)
				.setTitle("警告")
				.setContent("再次确认是否删除终端")
				.setYesButton("我确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The id is read from the current child list when the user confirms, using
						// the long-pressed position.
						String tid = mApplication.getCurrentUser().getChildList().get(position).getId();
						doDelTNum(tid);
						dialog.dismiss();
					}
				}).setNoButton("取消", null).create();
		cfgDlg.show();
	}

	/**
	 * Dismisses any open dialog first, so only one shows at a time. The dialog can be cancelled
	 * only when msg is given, and cancelling sends msg to mHandler. Every call in this class
	 * passes null, so these dialogs cannot be cancelled.
	 */
	public void showProdialog(String sTitle, String sMsg, final Message msg) {
		hideProdialog();

		mProdialog = new ProgressDialog(this);
		mProdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		if (sTitle != null) {
			mProdialog.setTitle(sTitle);
		}
		mProdialog.setMessage(sMsg);
		mProdialog.setIndeterminate(true);
		if (msg != null) {
			mProdialog.setCancelable(true);
			mProdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							mHandler.sendMessage(msg);
						}
					});
		} else {
			mProdialog.setCancelable(false);
		}
		mProdialog.show();
	}

	public void hideProdialog() {
		if (mProdialog != null && mProdialog.isShowing()) {
			mProdialog.dismiss();
		}
	}

	protected void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}



	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("nowPage", nowPage);
		Log.v("song", "nowPage:" + nowPage);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unReceiver();
	}

	@Override
	public void finish() {
		super.finish();
	}

	private boolean refreshMapFlag = false;

	// 刷新消息
	public void onRefreshMessage() {
		if (refreshMessageFlag) {
			mHandler.postDelayed(refreshMessageRun, 300);
		} else {
			refreshMessageFlag = true;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshMessageFlag = false;
				}
			}, 2000);

		}

	}

	/**
	 * Tap-twice refresh: the first tap arms a two-second window and shows a hint toast; a second
	 * tap inside it posts refreshMapRun 300 ms later. For example, taps at 0 s and 1.5 s refresh
	 * at 1.8 s, while a tap at 2.5 s only re-arms.
	 */
	public void onRefreshMap() {
		if (refreshMapFlag) {
			mHandler.postDelayed(refreshMapRun, 300);
		} else {
			refreshMapFlag = true;
			Toast.makeText(this, "再次点击刷新数据!", Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshMapFlag = false;
				}
			}, 2000);
		}
	}

}
