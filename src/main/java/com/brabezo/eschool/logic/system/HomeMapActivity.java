/*
 * Drives the home map screen for the selected child's terminal in three modes that share one map.
 * Orient mode shows the last known position and can start an on-demand locate, which is followed
 * by a polling thread, a 90-step countdown and a timeout. Locus mode loads one day's track page by
 * page and steps or auto-plays through its markers. Fence mode lists geofences that can be
 * toggled, edited or deleted. Every HTTP reply comes back through mHandler into dealHandlerMsg,
 * which routes it by message code to a matching deal* method that updates views and fields on the
 * UI thread.
 */
package com.brabezo.eschool.logic.system;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.AppData;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.ResultStr;
import com.brabezo.eschool.bean.position.PositionFence;
import com.brabezo.eschool.bean.position.PositionFenceList;
import com.brabezo.eschool.bean.terminal.TerminalInfo;
import com.brabezo.eschool.bean.terminal.TerminalInfoList;
import com.brabezo.eschool.bean.terminal.TerminalInfoObj;
import com.brabezo.eschool.bean.terminal.TerminalPart;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseListAdapter;
import com.brabezo.eschool.logic.common.ConfireDlg;
import com.brabezo.eschool.logic.common.DatePickerDlg;
import com.brabezo.eschool.logic.common.HomeWatcher;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.logic.common.widget.sticky.RoundImageView;
import com.brabezo.eschool.logic.position.AddFenceMapActivity;
import com.brabezo.eschool.logic.position.LocPosListActivity;
import com.brabezo.eschool.logic.system.map.AMapBaseMapActivityAbs;
import com.brabezo.eschool.logic.system.map.bean.MarkerInfo;
import com.brabezo.eschool.logic.terminal.fence.CardPosFenceChangeActivity;
import com.brabezo.eschool.logic.terminal.fence.CardPosFenceListAdapter;
import com.brabezo.eschool.util.DateUtils;
import com.brabezo.eschool.util.JsonUtils;
import com.brabezo.eschool.util.StringUtils;
import com.brabezo.eschool.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：主页-定位
 */
public class HomeMapActivity extends AMapBaseMapActivityAbs {
	
	/**
	 * Current mode values held in model; marker clicks, info windows and the periodic refresh all
	 * branch on them.
	 */
	private static final int MODEL_ORIENT = 0; // 定位模式
	private static final int MODEL_LOCUS = 1; // 轨迹模式
	private static final int MODEL_FENCE = 2; // 电子围栏模式
	
	/**
	 * Handler codes for replies from this class's own requests; they must differ from the
	 * MSG_CARD_* codes dispatched in the same switch, or the switch will not compile.
	 */
	private static final int MSG_LOAD_FENCE_LIST = 4;
	private static final int MSG_DEL_FENCE = 6;
	private static final int MSG_STATUS_LOC_CFG = 7;
	private static final int MSG_DEL_LOC_CFG = 8;

	/**
	 * Static flag read and cleared in onResume; when set while in orient mode, the orient view is
	 * redrawn on return.
	 */
	public static boolean isChangeIcon;// 定位类型切换
	
	/**
	 * Request code shared by the add-fence screen and the edit-fence screen; both reload the fence
	 * list on RESULT_OK.
	 */
	private static final int INTENT_ADD_FENCE = 5; // 添加围栏
	private static final int POS_LIST = 3;
	
	/**
	 * Decides which view set is shown and how marker clicks behave; only orientClick, locusClick
	 * and fenceClick change it.
	 */
	private int model = MODEL_ORIENT; // 存放当前模式 默认为定位
	private boolean mapIsPause = false;
	
	/**
	 * Stacks the orient overlay over the base map content and wires its header. It starts the
	 * repeating last-position refresh 300 ms later, which also does the first load because
	 * isloadorientdata starts true. It then registers the refresh receiver, which onDestroy
	 * unregisters.
	 */
	@SuppressLint({ "SimpleDateFormat", "InflateParams" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		orientview = (RelativeLayout) mInflater.inflate(R.layout.map_orient_frame, null);
		mAddrTv = (TextView) orientview.findViewById(R.id.tv_map_text);
		gpsSetTypeIV = (ImageView) orientview.findViewById(R.id.gpstype_iv2);

		mDaojishiText = (TextView) orientview.findViewById(R.id.daojishi_time);
		mSearchingRl = (RelativeLayout) orientview.findViewById(R.id.rl_map_search_ing);

		gpsTypeLL = (LinearLayout) orientview.findViewById(R.id.gpstype_ll);
		gpsTypeIV = (ImageView) orientview.findViewById(R.id.gpstype_iv);
		gpsTypeTV = (TextView) orientview.findViewById(R.id.gpstype_tv);

		addContentView(orientview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		orientview.setVisibility(View.VISIBLE);
		orientInitHeadView();
		
		// First run of checkLastRun; it re-posts itself every half hour.
		mHandler.postDelayed(checkLastRun, 300);
		mRefreshReceiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.REFRESHDATA");
		registerReceiver(mRefreshReceiver, filter);
	}
	
	/**
	 * Receiver that reacts to a change of the current child; see RefreshReceiver.
	 */
	private RefreshReceiver mRefreshReceiver;
	private CardPosFenceListAdapter lvAdapter;
	private ListView listView;
	private RelativeLayout fenceview;
	private HomeWatcher hw;
	/**
	 * Markers of the current day track, in the same order as mPointList, so nowClick indexes both.
	 */
	private List<Marker> markerList;
	private RelativeLayout locusview, orientview;
	private LinearLayout mStartDateLl, mEndDateLl;
	private TextView mStartDateTv, mEndDateTv, mDaojishiText;

	private TextView timeDate;
	private LinearLayout map_red_blue_help;
	private ImageView proDate, nextDate;
	private RelativeLayout mPNRl;
	private ImageButton mPrevBtn, mNextBtn, mListBtn, mPlaystop;

	protected RelativeLayout mSearchingRl;
	private ImageView gpsSetTypeIV;// 卡端设置图标状态
	private ImageView gpsTypeIV;// GPS，基站，WIFI图标
	private TextView gpsTypeTV;// 定位方式文本
	private LinearLayout gpsTypeLL;
	private TextView mAddrTv;
	private RoundImageView riv;
	/**
	 * Timestamp returned when a locate command is accepted; the polling thread sends it as its
	 * first "dt" value.
	 */
	protected String mCardLastOrientTime;

	private TerminalInfo mTerminalInfo;
	/**
	 * True between onPause and onResume; the periodic refresh defers work while it is set.
	 */
	private boolean isOnPause;
	/**
	 * Set when a periodic refresh fell due while paused, so onResume runs it at once.
	 */
	private boolean isNowReLast;

	// 历史查询轨迹回放相关
	private String timeNow;// 定义当前时间

	/**
	 * Rebuilds the orient-mode top bar, since each mode makes a fresh TopBar bound to its own
	 * view. The "定位" button starts an on-demand locate and is hidden while a search is running.
	 * Tapping the address text reloads the last position, tapping the searching overlay offers to
	 * cancel, and tapping the set-type icon toggles the terminal's location setting.
	 */
	@SuppressLint("InflateParams")
	private void orientInitHeadView() {
		mTopBar = new TopBar(this, orientview);
		mTopBar.setPathName("");
		mTopBar.setBackBtnVisibility(false);
		System.out.println("mIsCheckCardOrientRun的值为===》" + mIsCheckCardOrientRun);
		mTopBar.setSubmitClickListenter("定位", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				excuteCardOrient();
			}
		});
		if (mIsCheckCardOrientRun) {
			mTopBar.mSubmitBtn.setVisibility(View.GONE);
		}
		nullCardShowMap();
		mAddrTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLoadCardLastPosition();
			}
		});
		mSearchingRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				canceConfireDlg();
			}
		});
		gpsSetTypeIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				excuteCardLocSet();
			}
		});
	}

	/**
	 * Asks for confirmation before stopping a running locate; on yes it resets the search state
	 * and rebuilds the header so the locate button returns.
	 */
	private void canceConfireDlg(){
		ConfireDlg cfgDlg = new ConfireDlg.Builder(this)
		.setTitle("提示")
		.setContent("是否取消本次立即定位")
		.setYesButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelLoc();
						orientInitHeadView();
						dialog.dismiss();
					}
				}).create();
		cfgDlg.show();
	}
	/**
	 * Ends a locate search on the client side. Clearing mIsCheckCardOrientRun makes the polling
	 * thread leave its loop at its next check, and the countdown is stopped and reset to 90.
	 */
	public void cancelLoc(){
		mIsCheckCardOrientRun = false;
		daojishiTime = 90;
		mHandler.removeCallbacks(daojishiRun);
		mSearchingRl.setVisibility(View.GONE);
		mTopBar.mSubmitBtn.setVisibility(View.VISIBLE);
		isSearchingVisible = false;	
		
	}
	
	/***
	 * 控制当前无终端情况下地图上是否显示定位与等设置
	 */
	public void nullCardShowMap(){
		// When the current child is the "暂无终端" placeholder, hides the main map panel and the
		// locate button; otherwise shows both. The child list is read at index 0 for the log line,
		// so the current user's child list is expected to be non-empty here.
		System.out.println("mApplication.getUser().getChildList()=====>"+mApplication.getCurrentUser().getChildList().get(0).getName());
		mCard = mApplication.getCurrentUser().getCurChildInfo();
		System.out.println("mCard====》"+mCard.getName());
		if(mCard.getName().equals("暂无终端")){
			mapMainLL.setVisibility(View.GONE);
			if(mTopBar.mSubmitBtn.getVisibility() == View.VISIBLE)
				mTopBar.mSubmitBtn.setVisibility(View.GONE);
		}
		else{
			mapMainLL.setVisibility(View.VISIBLE);
			if(mTopBar.mSubmitBtn.getVisibility() == View.GONE)
				mTopBar.mSubmitBtn.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Locus-mode top bar; its "回放" button loads the track for the date shown in timeDate.
	 */
	private void locusInitHeadView() {
		mTopBar = new TopBar(this, locusview);
		mTopBar.setPathName("");
		mTopBar.setBackBtnVisibility(false);
		mTopBar.setSubmitClickListenter("回放", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				excuteCardDayLine();
			}
		});
	}

	
	/**
	 * Fence-mode top bar; its add button opens the add-fence screen through addClickListenter.
	 */
	private void fenceInitHeadView() {
		mTopBar = new TopBar(this, fenceview);
		mTopBar.setBackBtnVisibility(false);
		mTopBar.setPathName("");
		mTopBar.setAddClickListenter(addClickListenter);
	}

	// 电子围栏相关
	private LinearLayout mFenceTitleLl;
	private TextView mFenceTitleDownUpTv;
	private ImageView map_fence_downup;

	/**
	 * Builds the locus overlay once, the first time locus mode is chosen. The end time defaults to
	 * now and the start time to one day earlier, and the day label to today with the next-day
	 * arrow disabled. The single Calendar ca is shared by the arrow listeners, but each click
	 * first resets it from the label text, so its state between clicks does not matter.
	 */
	@SuppressLint({ "SimpleDateFormat", "InflateParams" })
	private void locusInitBodyView() {
		locusview = (RelativeLayout) mInflater.inflate(R.layout.map_locus_frame, null);

		mTopBar = new TopBar(this, locusview);

		mStartDateLl = (LinearLayout) locusview.findViewById(R.id.ll_start_date);
		timeDate = (TextView) locusview.findViewById(R.id.time_date);

		proDate = (ImageView) locusview.findViewById(R.id.pro_date);
		nextDate = (ImageView) locusview.findViewById(R.id.next_date);

		mStartDateTv = (TextView) locusview.findViewById(R.id.tv_start_date);
		mEndDateLl = (LinearLayout) locusview.findViewById(R.id.ll_end_date);
		map_red_blue_help = (LinearLayout) locusview.findViewById(R.id.map_red_blue_help);
		mEndDateTv = (TextView) locusview.findViewById(R.id.tv_end_date);

		mPNRl = (RelativeLayout) locusview.findViewById(R.id.rl_map_channel);
		mPrevBtn = (ImageButton) locusview.findViewById(R.id.btn_channel_left);
		mNextBtn = (ImageButton) locusview.findViewById(R.id.btn_channel_right);
		mListBtn = (ImageButton) locusview.findViewById(R.id.btn_list);

		mPlaystop = (ImageButton) locusview.findViewById(R.id.btn_paly_stop);

		locusview.setVisibility(View.GONE);

		addContentView(locusview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		final Calendar ca = Calendar.getInstance();
		mEndDateTv.setText(sdf.format(ca.getTime()));

		timeDate.setText(sdf2.format(ca.getTime()));
		timeNow = sdf2.format(ca.getTime());
		nextDate.setBackgroundResource(R.drawable.map_channel_right_disable);

		timeDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showTimeDatePickerDlg();
			}
		});

		proDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps the day label back by one. roll on DAY_OF_YEAR wraps inside the same year,
				// so on the first of January the year is decremented first; rolling day 1 back
				// then wraps to the last day of that earlier year, which gives the last of
				// December of the previous year.
				try {
					String date = timeDate.getText().toString();
					Date daystart = sdf2.parse(date);
					ca.setTime(daystart);
					final int mounth = ca.get(Calendar.MONTH) + 1;
					final int day = ca.get(Calendar.DAY_OF_MONTH);
					int year = ca.get(Calendar.YEAR);
					if (mounth == 1 && day == 1) {
						ca.set(Calendar.YEAR, year - 1);
					}
					ca.roll(Calendar.DAY_OF_YEAR, -1);
					timeDate.setText(sdf2.format(ca.getTime()));
					// Any earlier day has a later day to go to, so the next arrow is re-enabled.
					nextDate.setBackgroundResource(R.drawable.btn_map_time_next);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});

		nextDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String date = timeDate.getText().toString();
					// At today the label stays and the arrow stays disabled.
					if(date.equals(timeNow)){
						nextDate.setBackgroundResource(R.drawable.map_channel_right_disable);
					}else{
						Date daystart = sdf2.parse(date);
						ca.setTime(daystart);
						final int mounth = ca.get(Calendar.MONTH) + 1;
						final int day = ca.get(Calendar.DAY_OF_MONTH);
						int year = ca.get(Calendar.YEAR);
						// Mirror of the back step: on the last of December the year is incremented
						// before rolling, because rolling the last day forward wraps to day 1 of
						// the same year.
						if (mounth == 12 && day == 31) {
							ca.set(Calendar.YEAR, year + 1);
						}
						ca.roll(Calendar.DAY_OF_YEAR, 1);
						timeDate.setText(sdf2.format(ca.getTime()));
						String nextdate = sdf2.format(ca.getTime());
						// Disables the arrow as soon as the step lands on today.
						if (nextdate.equals(timeNow)) {
							nextDate.setBackgroundResource(R.drawable.map_channel_right_disable);
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});

		// Moves the shared calendar one day back from now to form the default start time.
		ca.roll(Calendar.DAY_OF_YEAR, -1);
		mStartDateTv.setText(sdf.format(ca.getTime()));
		mStartDateLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showTimeFromDatePickerDlg();
			}
		});

		mEndDateLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showTimeToDatePickerDlg();
			}
		});

		// The list's highest index is treated as the start of the track and index 0 as its end, so
		// "previous" moves nowClick up and the start toast appears at size - 1.
		mPrevBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				channelPrevNext(true);
				if(nowClick == mPointList.size()-1){
					showShortCenterToast("已到达起点");
				}
			}
		});
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				channelPrevNext(false);
				if(nowClick == 0){
					showShortCenterToast("已到达终点");
				}
			}
		});
		mListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(HomeMapActivity.this, LocPosListActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, POS_LIST);
			}
		});
		// isPlay true means playback is stopped, so this tap starts it; if the last run ended at
		// index 0, playback restarts from the highest index.
		mPlaystop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isPlay) {
					if(nowClick == 0){//如果播放到了第一个点，再点击，从最后一个点开始播放
						nowClick = mPointList.size()-1;
					}
					autoPlay();
				} else {
					autoStop();
				}
			}
		});

	}

	/**
	 * Wires the fence list once its adapter exists. Toggling a fence's switch sends its new status
	 * at once and keeps the switch so a failed request can flip it back. A long press offers
	 * delete, or edit, which opens the edit screen with the fence's fields.
	 */
	private void init() {

		lvAdapter.setMyOnCheckedChangeListener(new BaseListAdapter.MyOnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked, final int position) {
				// A programmatic revert in dealStatusLocCfgRst fires this listener again; the flag
				// makes that single call skip the request, then clears itself.
				if (isRevertingCheck) {
					isRevertingCheck = false;
				} else {
					mbuttonView = buttonView;
					final PositionFence info = lvAdapter.getItem(position);

					showProdialog(null, "处理中,请稍后....", null);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("tid", mApplication.getNowTid());
					map.put("id", info.getId());
					// A checked switch sends status "1", an unchecked one "0".
					map.put("status", isChecked ? "1" : "0");

					RequestParams reqParams = new RequestParams("http://api.locator.example/mobile/fence_edit", map);
					HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_STATUS_LOC_CFG, ResultStr.class.getName());
					HttpHelper.getInstance().httpGetTask(cb, reqParams);
				}
			}

		});
		// 围栏列表每一个item长按监听事件
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

				AlertDialog.Builder builder = new AlertDialog.Builder(HomeMapActivity.this);
				builder.setItems(new String[] { "删除", "修改电子围栏信息" }, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							doDelFence(position);
							break;
						case 1:
							System.out.println("修改电子围栏");
							TerminalPart sc = mApplication.getCurrentUser().getCurChildInfo();
							PositionFence info = lvAdapter.getItem(position);
							String scID = sc.getId();
							String infoID = info.getId();
							String lrID = info.getReport_id();
							String nameStr = info.getName();
							int type  = info.getType();
							String rang = info.getRang();
							String latitude = info.getLatitude();
							String longitude = info.getLongitude();
							Intent intent = new Intent(HomeMapActivity.this,
									CardPosFenceChangeActivity.class);
							intent.putExtra("lrID", lrID);
							intent.putExtra("scID", scID);
							intent.putExtra("infoID", infoID);
							intent.putExtra("nameStr", nameStr);
							intent.putExtra("type",type);
							intent.putExtra("rang",rang);
							intent.putExtra("latitude",latitude);
							intent.putExtra("longitude",longitude);
							startActivityForResult(intent, INTENT_ADD_FENCE);
							break;
						default:
							break;
						}
					}
				}).show();
				return true;
			}
		});
	}

	/**
	 * Set just before a switch is flipped back in code, so the next change callback is ignored.
	 */
	private boolean isRevertingCheck;
	/**
	 * Switch of the last toggle request; the reply handler flips this exact view back when the
	 * request fails.
	 */
	private CompoundButton mbuttonView;

	/**
	 * Reply to a fence status toggle. On a transport error (-50) or a non-zero status, the switch
	 * is flipped back with isRevertingCheck set so that no second request goes out. On success the
	 * app badge is set to 1.
	 */
	private void dealStatusLocCfgRst(Message msg) {
		hideProdialog();
		switch (msg.arg1) {
		case -50:
			if (msg.obj != null) {
				AppException exp = (AppException) msg.obj;
				exp.makeToast(this);
				isRevertingCheck = true;
				mbuttonView.setChecked(mbuttonView.isChecked() ? false : true);
			}
			break;
		case -49:
			if (msg.obj != null) {
				ResultStr rst = (ResultStr) msg.obj;
				if (rst.getStatus() == 0) {
					AppContext.getInstance().setBadge(1);
					showShortToast("修改成功");
				} else {
					showShortToast("修改失败");
					isRevertingCheck = true;
					mbuttonView.setChecked(mbuttonView.isChecked() ? false : true);
				}
			}
			break;
		}
	}

	/**
	 * Builds the fence overlay and its list adapter once, starting with an empty list. Tapping a
	 * row collapses the list and draws that fence. Tapping the title bar toggles the list,
	 * rotating the arrow 0 to 180 degrees to collapse and 180 to 360 to expand.
	 */
	@SuppressLint("InflateParams")
	private void fenceInitBodyView() {
		if (mInflater == null) {
			throw new RuntimeException("mInflater is null");
		}
		fenceview = (RelativeLayout) mInflater.inflate(R.layout.map_fence_frame, null);
		mTopBar = new TopBar(this, fenceview);
		mFenceTitleLl = (LinearLayout) fenceview.findViewById(R.id.ll_fence_list_title);
		mFenceTitleDownUpTv = (TextView) fenceview.findViewById(R.id.tv_title_down_up);
		map_fence_downup = (ImageView) fenceview.findViewById(R.id.map_fence_downup);
		listView = (ListView) fenceview.findViewById(R.id.listView);
		lvAdapter = new CardPosFenceListAdapter(this, new ArrayList<PositionFence>());
		listView.setAdapter(lvAdapter);
		init();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				PositionFence fenceInfo = lvAdapter.getItem(position);
				if (listView.getVisibility() != View.GONE) {
					listView.setVisibility(View.GONE);
					mFenceTitleDownUpTv.setText("点击展开");
					starRotateAnimation(0, 180, map_fence_downup);
				}
				showFenceMarker(fenceInfo);
			}
		});

		addContentView(fenceview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mFenceTitleLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (listView.getVisibility() == View.GONE) {
					listView.setVisibility(View.VISIBLE);
					mFenceTitleDownUpTv.setText("点击收起");
					starRotateAnimation(180, 360, map_fence_downup);
				} else {
					listView.setVisibility(View.GONE);
					mFenceTitleDownUpTv.setText("点击展开");
					starRotateAnimation(0, 180, map_fence_downup);
				}
			}
		});
	}

	/**
	 * Opens the add-fence screen; also called directly from the marker popup after switching to
	 * fence mode.
	 */
	View.OnClickListener addClickListenter = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(HomeMapActivity.this, AddFenceMapActivity.class);
			startActivityForResult(intent, INTENT_ADD_FENCE);
		}
	};

	/**
	 * Rotates the view around its own centre over 300 ms, and setFillAfter keeps the final angle
	 * so the arrow stays turned.
	 */
	private void starRotateAnimation(float star, float stop, View view) {
		RotateAnimation animation = new RotateAnimation(star, stop, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(300);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}

	/**
	 * Single entry point for handler messages: routes each reply code to its deal* method. Every
	 * handler here treats arg1 -50 as a failure with an AppException in obj and -49 as a parsed
	 * reply.
	 */
	@Override
	public void dealHandlerMsg(Message msg) {
		switch (msg.what) {
		case MSG_CARD_GET_LAST:
			dealCardLastPosition(msg);
			break;
		case MSG_CARD_ORIENT:
			dealCardOrientRst(msg);
			break;
		case MSG_CARD_CHECK_ORIENT_RST:
			dealCheckCardOrientRst(msg);
			break;
		case MSG_CARD_DAY_LINE:
			dealCardDayLineRst(msg);
			break;
		case MSG_LOAD_FENCE_LIST:
			dealLoadFenceListRst(msg);
			break;
		case MSG_DEL_FENCE:
			dealDelFenceRst(msg);
			break;
		case MSG_STATUS_LOC_CFG:
			dealStatusLocCfgRst(msg);
			break;
		case MSG_CARD_LOCSET:
			dealCardLocSetRst(msg);
			break;
		default:
			break;
		}
	}

	/**
	 * Reply code for the location-type toggle sent by excuteCardLocSet.
	 */
	protected static final int MSG_CARD_LOCSET = 9;

	/**
	 * 卡片最后定位点
	 */
	public void doLoadCardLastPosition(boolean isShow) {
		// Requests the terminal's most recent position for mCard, with amap set to "1"; the reply
		// reaches dealCardLastPosition. isShow controls only the progress dialog.
		if (isShow) {
			showProdialog(null, "数据加载中,请稍后....", null);
		}
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("tid", mCard.getId());
		paramMap.put("amap", "1");
		RequestParams reqParams = new RequestParams("http://api.locator.example/mobile/locposition_last", paramMap);
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_CARD_GET_LAST, TerminalInfoObj.class.getName());
		HttpHelper.getInstance().httpGetTask(cb, reqParams);
	}

	public void doLoadCardLastPosition() {
		doLoadCardLastPosition(true);
	}

	/**
	 * Last known position shown in orient mode; a latitude of 0 means there is no point, so
	 * orientClick draws no marker.
	 */
	private MarkerInfo lastInfo = new MarkerInfo(0, 0, "", "");
	/**
	 * The star marker of the last position; getMyInfoWindow and the click handlers compare markers
	 * against it to pick its richer popup.
	 */
	private Marker lastMarker;

	/**
	 * Shows the last position reply. The tab red dot is hidden when the reply's created time
	 * equals the one stored under "maptime"/"last_time", or when tab 0 is current; otherwise it is
	 * shown. A point whose latitude or longitude parses to 0 counts as no data. Otherwise the map
	 * is cleared, the star marker and an 80 m circle are drawn, and the created time is stored so
	 * the same fix does not raise the dot again.
	 */
	private void dealCardLastPosition(Message msg) {
		hideProdialog();
		switch (msg.arg1) {
		case -50:
			if (msg.obj != null) {
				AppException exp = (AppException) msg.obj;
				// Lets the top bar show the error and offer to re-run doLoadCardLastPosition by
				// name.
				mTopBar.doErrReload(exp, "doLoadCardLastPosition");
			}
			break;
		case -49:
			if (msg.obj != null) {
				TerminalInfoObj posList = (TerminalInfoObj) msg.obj;
				if (posList.getStatus() == 0) {
					mTerminalInfo = posList.getResult();
					String lastTime = Utils.readSharedPreferences("maptime", "last_time", "");
					boolean isCurrent = ((HomeTabActivity) getParent()).isCurrent(0);
					if(lastTime.equals(mTerminalInfo.getCreated_time()) || isCurrent){//不显示红点
						((HomeTabActivity) getParent()).redImg(0,false,0,0);
					}
					else{
						((HomeTabActivity) getParent()).redImg(0,true,0,0);
					}
					lastInfo = new MarkerInfo(StringUtils.string2double(mTerminalInfo.getClatitude()), StringUtils
							.string2double(mTerminalInfo.getClongitude()), DateUtils.getDescriptionTimeFromTimestamp(mTerminalInfo
							.getCreated_time()), null);
					if (lastInfo.getLat() != 0 && lastInfo.getLon() != 0) {
						int power = StringUtils.string2int(mTerminalInfo.getPower());
						String powerStr = power + "%";
						// A power value of 255 is shown as charging instead of "255%".
						if (power == 255) {
							powerStr = "正在充电";
						}
						lastPosition = "最后位置：" + mTerminalInfo.getCreated_time()
								+ "\n" + mTerminalInfo.getAddress() + "(" + DateUtils.getDescriptionTimeFromTimestamp(mTerminalInfo.getCreated_time()) + ")"+"\n终端电量："
								+ powerStr;
						Utils.saveSharedPreferences("maptime", "last_time", mTerminalInfo.getCreated_time());
						mAddrTv.setText(lastPosition);
						gpsTypeLL.setVisibility(View.VISIBLE);
						gpsSetTypeIV.setVisibility(View.VISIBLE);
						// The set-type icon shows GPS-only when locset_type is "1" and the mixed
						// icon for any other value.
						if (mCard.getLocset_type().equals("1")) {
							gpsSetTypeIV.setImageResource(R.drawable.show_loctype_gps);
						} else {
							gpsSetTypeIV.setImageResource(R.drawable.show_loctype_all);
						}
						// Loctype "1" shows GPS, "4" WIFI, "5" network, and any other value the
						// base-station icon.
						if (mTerminalInfo.getLoctype().equals("1")) {
							gpsTypeIV.setImageResource(R.drawable.satellite);
							gpsTypeTV.setText("GPS");
						}else if (mTerminalInfo.getLoctype().equals("4")) {
							gpsTypeIV.setImageResource(R.drawable.loc_wifi);
							gpsTypeTV.setText("WIFI");
						}else if (mTerminalInfo.getLoctype().equals("5")) {
							gpsTypeIV.setImageResource(R.drawable.loc_net);
							gpsTypeTV.setText("网络");
						}else {
							gpsTypeIV.setImageResource(R.drawable.signal);
							gpsTypeTV.setText("基站");
						}
						aMap.clear();
						lastMarker = showMarker(lastInfo, BitmapDescriptorFactory.fromResource(R.drawable.map_star), true);
						lastMarker.showInfoWindow();

						// The previous circle is removed first, because aMap.clear() may run
						// elsewhere without resetting yuan.
						if (yuan != null) {
							yuan.remove();
						}
						yuan = drawCircle(lastMarker.getPosition(), 80);
					} else {
						showShortCenterToast("当前无定位数据");
						lastPosition = "定位：当前无定位数据";
						mAddrTv.setText("定位：" + "当前无定位数据");
						gpsTypeLL.setVisibility(View.GONE);
						gpsSetTypeIV.setVisibility(View.VISIBLE);
					}
				} else {
					showShortCenterToast("当前无定位数据");
					lastPosition = "定位：当前无定位数据";
					mAddrTv.setText("定位：" + "当前无定位数据");
					gpsTypeLL.setVisibility(View.GONE);
					gpsSetTypeIV.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
	}

	/**
	 * 设置定位服务类型
	 */
	private void excuteCardLocSet() {
		// Asks the server to switch the terminal's location setting to the other value: "0"
		// becomes "1", and anything else, "1" included, becomes "0". mCard is only updated once
		// the server accepts.
		showProdialog(null, "指令发送中,请稍后....", null);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("tid", mCard.getId());
		String locType = "1";
		if (mCard.getLocset_type().equals("0")) {
			locType = "1";
		} else {
			locType = "0";
		}
		paramMap.put("type", locType);
		RequestParams reqParams = new RequestParams("http://api.locator.example/mobile/terminal_loc_set", paramMap);
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_CARD_LOCSET, ResultStr.class.getName());
		HttpHelper.getInstance().httpGetTask(cb, reqParams);
	}

	/**
	 * On an accepted toggle, applies the same flip to mCard's locset_type and updates the icon.
	 * The position reload is asynchronous, so its reply reads the already flipped value.
	 */
	private void dealCardLocSetRst(Message msg) {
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
				ResultStr mResultStr = (ResultStr) msg.obj;
				if (mResultStr.getStatus() == 0) {
					showLongToast(mResultStr.getMsg());
					doLoadCardLastPosition();
					String type = "1";
					if (mCard.getLocset_type().equals("0")) {
						type = "1";
					} else {
						type = "0";
					}
					mCard.setLocset_type(type);
					if (type.equals("1")) {
						gpsSetTypeIV.setImageResource(R.drawable.show_loctype_gps);
					} else {
						gpsSetTypeIV.setImageResource(R.drawable.show_loctype_all);
					}
				}
			}
			break;
		}
	}

	/**
	 * 主动定位
	 */
	private void excuteCardOrient() {
		// Sends the on-demand locate command for mCard with smsflag "1"; the reply goes to
		// dealCardOrientRst.
		showProdialog(null, "指令发送中,请稍后....", null);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("tid", mCard.getId());
		paramMap.put("smsflag", "1");
		RequestParams reqParams = new RequestParams("http://api.locator.example/mobile/terminal_dw", paramMap);
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_CARD_ORIENT, ResultStr.class.getName());
		HttpHelper.getInstance().httpGetTask(cb, reqParams);
	}

	/**
	 * Reply to the locate command. On acceptance it keeps the returned time for polling, starts
	 * the poll thread and the countdown, shows the searching overlay, hides the locate button and
	 * also texts "DW" to the card's number, then returns early so the reset at the end is skipped.
	 * Every failure path falls through to that reset.
	 */
	private void dealCardOrientRst(Message msg) {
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
				ResultStr mResultStr = (ResultStr) msg.obj;
				if (mResultStr.getStatus() == 0) {
					mCardLastOrientTime = mResultStr.getResult();
					mIsCheckCardOrientRun = true;
					checkCardOrientRst();
					mSearchingRl.setVisibility(View.VISIBLE);
					mTopBar.mSubmitBtn.setVisibility(View.GONE);
					isSearchingVisible = true;
					Utils.sendSMSCmd(mCard.getNumber(), "DW");
					return;
				} else {
					// Uses the server's message when present, else a text looked up from the
					// status code.
					if (StringUtils.isEmpty(mResultStr.getMsg())) {
						showShortToast("定位失败：" + Utils.getRstFailString(mResultStr.getStatus()));
					} else {
						showShortToast("定位失败：" + mResultStr.getMsg());
					}
				}
			}
			break;
		}
		mSearchingRl.setVisibility(View.GONE);
		mTopBar.mSubmitBtn.setVisibility(View.VISIBLE);
		isSearchingVisible = false;
	}

	/**
	 * True while a locate search is running; written on the UI thread and read by the polling
	 * thread, hence volatile.
	 */
	protected volatile boolean mIsCheckCardOrientRun;
	private volatile Thread checkThread; // the one polling thread; an older one stops
	/**
	 * Private arg1 value that daojishiRun sends when the countdown runs out; it cannot clash with
	 * -50 or -49.
	 */
	private static final int STATUS_CARD_CHECK_ORIENT_TIMEOUT = -1;
	private volatile String postTime; // written by the answer handler, read by the polling thread

	/**
	 * Starts a locate poll: a new thread waits 10 s, then asks every 10 s whether the terminal has
	 * answered, sending postTime as "dt". It stops once mIsCheckCardOrientRun is false or a newer
	 * poll has replaced checkThread. The callback has no class name, so the raw reply string
	 * reaches dealCheckCardOrientRst. The on-screen countdown starts at the same time.
	 */
	public void checkCardOrientRst() {
		checkThread = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(10 * 1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// Seeded from the time of the accepted command; the answer handler may move it on
				// to a newer time.
				postTime = mCardLastOrientTime;
				while (mIsCheckCardOrientRun && checkThread == this) {
					System.out.println("postTime==的值====>" + postTime);
					Map<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put("tid", mCard.getId());
					paramMap.put("amap", "1");
					paramMap.put("dt", postTime);
					RequestParams reqParams = new RequestParams("http://api.locator.example/mobile/terminal_dw_chk",
							paramMap);
					HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_CARD_CHECK_ORIENT_RST);
					HttpHelper.getInstance().httpGetTask(cb, reqParams);
					try {
						Thread.sleep(10 * 1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
		};
		checkThread.start();
		mHandler.post(daojishiRun);
	}

	/**
	 * On-screen countdown: it shows daojishiTime and ticks again after 966 ms while the value
	 * stays at or above 0. It shows 90 down to 0 in 91 runs with 90 delays, so about 90 × 966 =
	 * 86,940 ms pass before it resets to 90 and sends the timeout message.
	 */
	private Runnable daojishiRun = new Runnable() {

		@Override
		public void run() {
			mDaojishiText.setText(daojishiTime + "");
			daojishiTime--;
			if (daojishiTime > -1) {
				mHandler.postDelayed(this, 966);
			} else {
				daojishiTime = 90;
				mDaojishiText.setText(daojishiTime + "");
				Message msg = new Message();
				msg.what = MSG_CARD_CHECK_ORIENT_RST;
				msg.arg1 = STATUS_CARD_CHECK_ORIENT_TIMEOUT;
				mHandler.sendMessage(msg);
			}
		}
	};
	private int daojishiTime = 90;

	/**
	 * Handles each poll reply or the timeout. The reply's status decides the parse type: "0" is
	 * parsed as a position and drawn, "1" as a failure, and any other status means the answer is
	 * still pending. In the pending case postTime takes the returned time and the method returns,
	 * so polling and the countdown keep going. Every other outcome, errors and parse exceptions
	 * included, vibrates, stops polling and the countdown, hides the overlay and rebuilds the
	 * header.
	 */
	private void dealCheckCardOrientRst(Message msg) {
		switch (msg.arg1) {
		case -50:
			if (msg.obj != null) {
				AppException exp = (AppException) msg.obj;
				exp.makeToast(this);
			}
			break;
		case -49:
			if (msg.obj != null) {
				String msgStr = (String) msg.obj;
				String status = StringUtils.status(msgStr);
				System.out.println("status======>" + status);
				if (status.equals("0")) {
					className = TerminalInfoObj.class.getName();
				} else {
					className = ResultStr.class.getName();
				}
				TerminalInfoObj mTerminalInfoObj = null;
				ResultStr mResultStr = null;
				try {
					classMsg = JsonUtils.gson.fromJson(msgStr, Class.forName(className));
					System.out.println("msgStr====>" + msgStr);
					if (status.equals("0")) {
						mTerminalInfoObj = (TerminalInfoObj) classMsg;
						showLongToast("定位成功");
						TerminalInfo info = mTerminalInfoObj.getResult();
						lastInfo = new MarkerInfo(StringUtils.string2double(info.getClatitude()), StringUtils
								.string2double(info.getClongitude()), DateUtils.getDescriptionTimeFromTimestamp(info
								.getLoctime()), null);
						int power = StringUtils.string2int(info.getPower());
						String powerStr = power + "%";
						if (power == 255) {
							powerStr = "正在充电";
						}
						// Builds the address text from the same pieces as the last-position load,
						// but from the fix's loctime rather than created_time.
						lastPosition = "最后位置: " + info.getLoctime() + "\n" + info.getAddress() + "(" + lastInfo.getTitle()
								+ ")" + "\n终端电量：" + powerStr;
						// orientClick redraws the new star marker; the search flag is still set
						// here, so it skips the header rebuild that the teardown below performs.
						orientClick(null);
					} else if (status.equals("1")) {
						mResultStr = (ResultStr) classMsg;
						showLongToast("定位失败：" + (StringUtils.isEmpty(mResultStr.getMsg()) ? Utils.getRstFailString(1) : mResultStr.getMsg()));
						orientClick(null);
					} else {
						mResultStr = (ResultStr) classMsg;
						String timeDW = mResultStr.getResult();
						postTime = timeDW;
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("gson解析出错");
				}
			}
			break;
		case STATUS_CARD_CHECK_ORIENT_TIMEOUT:
			showLongCenterToast("定位超时,请稍后再试!");
			break;
		}
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Starts at once, then on 300 ms, off 100 ms, on 500 ms; -1 means no repeat.
		long[] pattern = { 0, 300, 100, 500 }; // OFF/ON/OFF/ON
		vibrator.vibrate(pattern, -1);
		mIsCheckCardOrientRun = false;
		daojishiTime = 90;
		mHandler.removeCallbacks(daojishiRun);
		mSearchingRl.setVisibility(View.GONE);
		mTopBar.mSubmitBtn.setVisibility(View.VISIBLE);
		isSearchingVisible = false;
		orientInitHeadView();
	}

	/**
	 * The parse type picked from the poll reply's status, and the object parsed with it.
	 */
	private String className;
	private Object classMsg;
	/**
	 * Text put back into the address view each time orient mode is shown; replaced on every
	 * successful load or locate.
	 */
	private String lastPosition = "定位：当前无定位数据";
	/**
	 * Static, so other code can see whether the searching overlay is up; RefreshReceiver cancels
	 * the search when it is set.
	 */
	public static boolean isSearchingVisible = false;
	/**
	 * The single circle around the last position; kept so it can be removed before a new one is
	 * drawn.
	 */
	private Circle yuan = null;

	/**
	 * Builds the popup for a marker. The star marker gets a four-button popup with the child's
	 * head image: hide the popup and circle, route from the user to the child, switch to fence
	 * mode and add a fence, or call the card after confirming. Its buttons are passed
	 * density-scaled values, e.g. bt1 gets -32 × 1.5 = -48 times AppData.DENSITY, so -96 at
	 * density 2. Any other marker gets a plain text popup with its title, and in orient mode the
	 * circle is removed.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getMyInfoWindow(final Marker marker) {
		View viewpop;
		if (marker.equals(lastMarker)) {
			marker.setAnchor(0.5f, 0.5f);
			viewpop = getLayoutInflater().inflate(R.layout.map_pop_marker, null);
			Button bt1 = (Button) viewpop.findViewById(R.id.mybutton1);
			Button bt2 = (Button) viewpop.findViewById(R.id.mybutton2);
			
			Button bt3 = (Button) viewpop.findViewById(R.id.mybutton3);
			Button bt4 = (Button) viewpop.findViewById(R.id.mybutton4);
			riv = (RoundImageView) viewpop.findViewById(R.id.myriv);
			TerminalPart terInfo = AppContext.getInstance().getCurrentUser().getCurChildInfo();
			if (terInfo != null) {
				Utils.loadHeadImage(terInfo.getFace_img(), riv);
			}
			bt4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ConfireDlg cfgDlg = new ConfireDlg.Builder(HomeMapActivity.this).setTitle("拨打电话")
							.setContent("确定立即给孩子拨打电话吗")
							.setYesButton("确定", new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Utils.callPhone(HomeMapActivity.this, mCard.getNumber());
									dialog.dismiss();
								}
							}).create();
					cfgDlg.show();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					fenceClick(null);
					addClickListenter.onClick(null);
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Only flags the request here; the route is planned in location() once a user
					// position arrives.
					clickLocation();
					isRouteClick = true;
					showShortToast("确定自己的位置中，请稍后");
				}
			});
			bt1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					lastMarker.hideInfoWindow();
					if (yuan != null) {
						yuan.remove();
					}
				}
			});
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {// 开启动画
				Utils.propertyValuesHolder(bt1, (-32 * 1.5f) * AppData.DENSITY, 0, 800, mHandler);
				Utils.propertyValuesHolder(bt4, (32 * 1.5f) * AppData.DENSITY, 0, 800, mHandler);
				Utils.propertyValuesHolder(bt2, (-16 * 1.5f) * AppData.DENSITY, (-40) * AppData.DENSITY, 800, mHandler);
				Utils.propertyValuesHolder(bt3, (16 * 1.5f) * AppData.DENSITY, (-40) * AppData.DENSITY, 800, mHandler);
			}
		} else {
			if (yuan != null && model == MODEL_ORIENT) {
				yuan.remove();
			}
			viewpop = getLayoutInflater().inflate(R.layout.map_pop_text, null);
			TextView popTV = (TextView) viewpop.findViewById(R.id.map_pop_bt);
			popTV.setText(marker.getTitle());
		}
		return viewpop;
	}

	private boolean isRouteClick;

	/**
	 * Location callback: it acts only after the route button set isRouteClick. It clears the flag
	 * first so later fixes do nothing, then plans a route from the user's position to lastInfo.
	 */
	@Override
	public void location(AMapLocation location) {
		if (isRouteClick) {
			isRouteClick = false;
			clickLocation();
			LatLonPoint start = new LatLonPoint(location.getLatitude(), location.getLongitude());
			LatLonPoint stop = new LatLonPoint(lastInfo.getLat(), lastInfo.getLon());
			searchRouteResult(start, stop);
		}
	}

	/**
	 * In orient mode a tap on the star redraws its 80 m circle. In locus mode the tapped marker's
	 * index becomes nowClick and the camera centres on it at zoom 16 with no tilt or bearing;
	 * playback and the position list use the same path to select a point.
	 */
	@SuppressLint("InflateParams")
	@Override
	public void onMarkerClickListener(Marker marker) {
		switch (model) {
		case MODEL_ORIENT:
			System.out.println("點擊馬克");
			if (marker.equals(lastMarker)) {
				LatLng ll = marker.getPosition();
				if (yuan != null) {
					yuan.remove();
				}
				yuan = drawCircle(ll, 80);
			}
			break;
		case MODEL_LOCUS:
			for (int i = 0; i < markerList.size(); i++) {
				if (markerList.get(i).equals(marker)) {
					nowClick = i;
					marker.showInfoWindow();
					changeCamera(
							CameraUpdateFactory.newCameraPosition(new CameraPosition(marker.getPosition(), 16, 0,
							0)), null);
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Tapping the star's popup only shows a hint; any other popup is closed.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		if (marker.equals(lastMarker)) {
			showLongToast("可到 终端-点击头像栏修改头像哦");
		} else {
			marker.hideInfoWindow();
		}

	}

	/**
	 * Starts a fresh day-track load for the date in timeDate: it clears the map, the cached list
	 * and the playback controls. It then requests page 1, 50 rows per page, from 00:00:00 to
	 * 23:59:59 of that day.
	 */
	public void excuteCardDayLine() {
		aMap.clear();
		mApplication.setCacheMapValue("pos_list", null);
		mPNRl.setVisibility(View.GONE);
		mListBtn.setVisibility(View.GONE);
		mPlaystop.setVisibility(View.GONE);
		map_red_blue_help.setVisibility(View.GONE);
		showProdialog(null, "数据加载中,请稍后....", null);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("tid", mCard.getId());
		paramMap.put("stime", timeDate.getText().toString() + " 00:00:00");
		paramMap.put("etime", timeDate.getText().toString() +" 23:59:59");
		paramMap.put("amap", "1");
		paramMap.put("pagecur", 1);
		paramMap.put("pagesize", 50);
		RequestParams reqParams = new RequestParams("http://api.locator.example/mobile/locposition_lists", paramMap);
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_CARD_DAY_LINE, TerminalInfoList.class.getName());
		HttpHelper.getInstance().httpGetTask(cb, reqParams);
	}

	/**
	 * Same query as excuteCardDayLine for a later page, without resetting the screen; the reply
	 * handler calls it while pages remain.
	 */
	public void excuteCardDayLinePage(int pagecur) {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("tid", mCard.getId());
		paramMap.put("stime", timeDate.getText().toString() + " 00:00:00");
		paramMap.put("etime", timeDate.getText().toString() +" 23:59:59");
		paramMap.put("amap", "1");
		paramMap.put("pagecur", pagecur);
		paramMap.put("pagesize", 50);
		RequestParams reqParams = new RequestParams("http://api.locator.example/mobile/locposition_lists", paramMap);
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_CARD_DAY_LINE, TerminalInfoList.class.getName());
		HttpHelper.getInstance().httpGetTask(cb, reqParams);
	}

	/**
	 * Picks the day for the track. When DateUtils.compareDateString(date, timeNow) is true, the
	 * label is set to today and the next arrow disabled; otherwise the chosen day is shown with
	 * the arrow enabled.
	 */
	public void showTimeDatePickerDlg() {
		DatePickerDlg dlg = new DatePickerDlg.Builder(this).setShowMode(1).setTitle("选择日期")
				.setYesButton("确定", new DatePickerDlg.DatPickerListener() {
					@Override
					public void onSelected(DialogInterface dialog, String date) {
						dialog.dismiss();
						if(DateUtils.compareDateString(date, timeNow)){
							timeDate.setText(timeNow);
							nextDate.setBackgroundResource(R.drawable.map_channel_right_disable);
						}
						else{
							timeDate.setText(date);
							nextDate.setBackgroundResource(R.drawable.btn_map_time_next);
						}
					}
				}).setNoButton("取消", null).setSelectDataTime(timeDate.getText().toString()).create();
		dlg.show();
	}

	public void showTimeFromDatePickerDlg() {
		DatePickerDlg dlg = new DatePickerDlg.Builder(this).setShowMode(1).setTitle("开始时间")
				.setYesButton("确定", new DatePickerDlg.DatPickerListener() {
					@Override
					public void onSelected(DialogInterface dialog, String date) {
						dialog.dismiss();
						mStartDateTv.setText(date);
					}
				}).setNoButton("取消", null).setSelectDataTime(mStartDateTv.getText().toString()).create();
		dlg.show();
	}

	public void showTimeToDatePickerDlg() {
		DatePickerDlg dlg = new DatePickerDlg.Builder(this).setShowMode(0).setTitle("结束时间")
				.setYesButton("确定", new DatePickerDlg.DatPickerListener() {
					@Override
					public void onSelected(DialogInterface dialog, String date) {
						dialog.dismiss();
						mEndDateTv.setText(date);
					}
				}).setNoButton("取消", null).setSelectDataTime(mEndDateTv.getText().toString()).create();
		dlg.show();
	}

	/**
	 * Rows collected across pages of one day-track load; page 1 replaces it.
	 */
	private List<TerminalInfo> mRstList;

	/**
	 * Collects a day track page by page, keeping the progress dialog up until the last page. With
	 * pagecount 3: page 1 makes a new list, appends and asks for page 2; page 2 appends and asks
	 * for page 3; page 3 appends and finishes. The merged rows pass through Utils.formatLocList,
	 * become markers, and the list is cached under "pos_list" for the list screen. An empty first
	 * page only shows the server's message.
	 */
	private void dealCardDayLineRst(Message msg) {
		switch (msg.arg1) {
		case -50:
			hideProdialog();
			if (msg.obj != null) {
				AppException exp = (AppException) msg.obj;
				exp.makeToast(this);
			}
			break;
		case -49:
			if (msg.obj != null) {
				TerminalInfoList rstList = (TerminalInfoList) msg.obj;
				if (rstList.getStatus() == 0) {
					// An empty page ends the load with only the server's message.
					if (rstList.getResult() == null || rstList.getResult().size() == 0) {
						hideProdialog();
						showLongCenterToast(rstList.getMsg());
						return;
					}
					int pagecur = rstList.getPagecur();
					int pagecount = rstList.getPagecount();
					System.out.println("当前页数====>" + pagecur+"总条数为：====》"+rstList.getTotalcount()+"pagecount的值==="+"》"+pagecount);
					if (pagecur == 1) {
						mRstList = new ArrayList<TerminalInfo>();
					}
					if (pagecur < pagecount) {
						mRstList.addAll(rstList.getResult());
						excuteCardDayLinePage(pagecur + 1);
						
					} else {
						hideProdialog();
						mRstList.addAll(rstList.getResult());
						System.out.println("rstList.getResult().size()11平台下发数据条数合并前的数据" + mRstList.size()+"当前页数"+pagecur);
						rstList.setResult(Utils.formatLocList(mRstList));
						List<MarkerInfo> pList = new ArrayList<MarkerInfo>();
						isAm = new boolean[rstList.getResult().size()];
						for (int i = 0; i < rstList.getResult().size(); i++) {
							TerminalInfo posRst = rstList.getResult().get(i);
							if(posRst == null){
								return;
							}
							MarkerInfo info = new MarkerInfo(StringUtils.string2double(posRst.getClatitude()), StringUtils
									.string2double(posRst.getClongitude()), posRst.getCreated_time(), null);
							
							String time = info.getTitle();
							if (!StringUtils.isEmpty(posRst.getStop_time())) {
								info.setTitle(time + "\n逗留：" + posRst.getStop_time());
							}
							// The hour is read from characters 11–12 of the created-time text,
							// e.g. "14" gives 14 and marks the point as PM. Text of 14 characters
							// or fewer leaves the hour 0, which counts as AM.
							int record_at = 0;
							if(time.length() > 14)
								record_at = StringUtils.string2int(time.substring(11, 13));
							if (record_at < 12) {
								isAm[i] = true;
							} else {
								isAm[i] = false;
							}

							pList.add(info);
						}
						mPointList = pList;
						markerList = showDayLineMarker(pList);
						if (pList.size() > 0) {
							mApplication.setCacheMapValue("pos_list", rstList);
							mListBtn.setVisibility(View.VISIBLE);
							// Selection starts at the highest index, which is the start of the
							// track.
							nowClick = pList.size() - 1;
						}
						// Stepping and playback need at least 2 points; the colour legend is shown
						// only from 3 points.
						if (pList.size() > 1) {
							mPNRl.setVisibility(View.VISIBLE);
							mPlaystop.setVisibility(View.VISIBLE);
						}
						if (pList.size() > 2)
							map_red_blue_help.setVisibility(View.VISIBLE);
					}
				} else {
					hideProdialog();
					showLongCenterToast(rstList.getMsg());
				}
			} else {
				hideProdialog();
			}
			break;
		}
	}

	/**
	 * Moves nowClick one step, clamped to 0..size-1, then shows that point through autoPlayRun
	 * with isauto off, so nothing further is scheduled.
	 */
	public void channelPrevNext(boolean isPrev) {
		if (mPointList != null && mPointList.size() > 0) {
			if (isPrev) {
				if (nowClick < mPointList.size() - 1) {
					nowClick++;
				} else {
					nowClick = mPointList.size() - 1;
				}
			} else {
				if (nowClick > 0) {
					nowClick--;
				} else {
					nowClick = 0;
				}
			}
			isauto = false;
			autoPlayRun.run();
		}
	}
	
	/**
	 * Shows the marker at nowClick. During auto play, while nowClick > 0, it schedules itself 2000
	 * ms later and steps down by one, so the next run shows the next point towards index 0. At
	 * index 0 it stops playback, toasting only when the run was automatic.
	 */
	Runnable autoPlayRun = new Runnable() {
		@SuppressLint("InflateParams")
		@Override
		public void run() {
			Marker marker = markerList.get(nowClick);
			onMarkerClickListener(marker);
			if(nowClick<=0){
				if(isauto)
					showShortCenterToast("自动播放完毕");
				autoStop();
				nowClick = 0;
			} else {
				if(isauto){
					mHandler.postDelayed(autoPlayRun, 2000);
					nowClick--;
				}
			}
		}
	};
	private int nowClick;
	private boolean isauto;
	/**
	 * True when playback is stopped, so the play button starts it; autoPlay and autoStop keep it
	 * the opposite of isauto.
	 */
	private boolean isPlay = true;

	/**
	 * Starts auto play 300 ms later and disables manual stepping so nowClick is changed only by
	 * the runnable.
	 */
	protected void autoPlay() {
		if (markerList != null) {
			isauto = true;
			isPlay = false;
			mPrevBtn.setEnabled(false);
			mNextBtn.setEnabled(false);
			mPlaystop.setImageResource(R.drawable.map_auto_stop);
			mHandler.postDelayed(autoPlayRun, 300);
		}
	}

	/**
	 * Stops auto play and re-enables stepping. The view check lets mode switches, onPause and
	 * onDestroy call it before the locus view exists.
	 */
	protected void autoStop() {
		isauto = false;
		isPlay = true;
		if (mPlaystop != null) {
			mPlaystop.setImageResource(R.drawable.map_auto_play);
			mPrevBtn.setEnabled(true);
			mNextBtn.setEnabled(true);
			mHandler.removeCallbacks(autoPlayRun);
		}
	}

	/**
	 * Draws one fence on a cleared map. Its radius falls back to 2000 m unless it exceeds 300, so
	 * "150" draws 2000 m and "500" draws 500 m. The marker hue is 240 (blue) for type 0 and 30
	 * (orange) otherwise. The label drops its last character, so it ends with the radius number.
	 */
	@SuppressLint("InflateParams")
	public void showFenceMarker(final PositionFence fenceInfo) {
		final int cRadius = StringUtils.string2int(fenceInfo.getRang());
		double lat = StringUtils.string2double(fenceInfo.getLatitude());
		double lon = StringUtils.string2double(fenceInfo.getLongitude());
		final int finalCRadius = cRadius > 300 ? cRadius : 2000;
		aMap.clear();
		String fenceText = "围栏名:" + fenceInfo.getName() + "\n" + "半径:" + finalCRadius + "m";
		fenceText = fenceText.substring(0, fenceText.length() - 1);
		TextView popTV = (TextView) getLayoutInflater().inflate(R.layout.map_pop_text, null).findViewById(
				R.id.map_pop_bt);
		popTV.setText(fenceText);
		
		LatLng ll = new LatLng(lat, lon);
		Marker markerFence = showMarker(new MarkerInfo(lat, lon, fenceText, ""), BitmapDescriptorFactory.defaultMarker(
				fenceInfo.getType() ==0? 240.0f: 30.0f), true);
		markerFence.showInfoWindow();
		drawCircle(ll, finalCRadius);
	}

	/**
	 * Loads the current child's fences; the reply replaces every row of the adapter.
	 */
	public void doLoadFenceList() {
		showProdialog(null, "数据加载中,请稍后....", null);
		TerminalPart sc = mApplication.getCurrentUser().getCurChildInfo();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("tid", sc.getId());
		RequestParams reqParams = new RequestParams("http://api.locator.example/mobile/fence_lists", paramMap);
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_LOAD_FENCE_LIST, PositionFenceList.class.getName());
		HttpHelper.getInstance().httpGetTask(cb, reqParams);
	}

	/**
	 * A transport error goes to the top bar, which can re-run doLoadFenceList; a non-zero status
	 * leaves the list as it was.
	 */
	private void dealLoadFenceListRst(Message msg) {
		hideProdialog();
		switch (msg.arg1) {
		case -50:
			if (msg.obj != null) {
				AppException exp = (AppException) msg.obj;
				mTopBar.doErrReload(exp, "doLoadFenceList");
			}
			break;
		case -49:
			if (msg.obj != null) {
				PositionFenceList cList = (PositionFenceList) msg.obj;
				if (cList.getStatus() == 0) {
					lvAdapter.setAllItem(cList.getResult());
				}
			}
			break;
		}
	}

	/**
	 * Row index kept between the delete request and its reply, so only one delete can be tracked
	 * at a time.
	 */
	private int mDelPosition;

	/**
	 * Deletes the fence at the given row with a POST, unlike the other calls here which use GET.
	 * The row is removed only after the server confirms.
	 */
	public void doDelFence(int position) {
		showProdialog(null, "处理中,请稍后....", null);
		mDelPosition = position;
		TerminalPart sc = mApplication.getCurrentUser().getCurChildInfo();
		PositionFence info = lvAdapter.getItem(position);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("tid", sc.getId());
		paramMap.put("id", info.getId());
		RequestParams reqParams = new RequestParams("http://api.locator.example/mobile/fence_del", paramMap);
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_DEL_FENCE, ResultStr.class.getName());
		HttpHelper.getInstance().httpPostTask(cb, reqParams);
	}

	private void dealDelFenceRst(Message msg) {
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
					showShortToast("删除成功");
					lvAdapter.removeItem(mDelPosition);
				}
			}
			break;
		}
	}

	/**
	 * After the position list returns a choice, waits 600 ms and then selects that marker as if it
	 * had been tapped. After an add or edit fence screen, reloads fences on RESULT_OK and makes
	 * sure the fence views exist and the list is expanded.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case POS_LIST:
			if (resultCode == RESULT_OK) {
				final Bundle bundle = intent.getExtras();
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						nowClick = bundle.getInt("position");
						markerList.get(nowClick).showInfoWindow();
						onMarkerClickListener(markerList.get(nowClick));
						System.out.println("show");
					}
				}, 600);
			}
			break;
		case INTENT_ADD_FENCE:
			if (resultCode == RESULT_OK) {
				doLoadFenceList();
			}
			if (fenceview == null || listView == null) {
				fenceInitBodyView();
			}
			if (listView.getVisibility() == View.GONE) {
				listView.setVisibility(View.VISIBLE);
				mFenceTitleDownUpTv.setText("点击隐藏");
				starRotateAnimation(180, 360, map_fence_downup);
			}
			break;
		}
	}

	/**
	 * Switches to orient mode: it clears the map, hides the other overlays and redraws the stored
	 * last position when its latitude is non-zero. It loads from the server only when
	 * isloadorientdata was reset. It also stops playback and drops any map-click listener.
	 */
	@Override
	public void orientClick(View view) {
		super.orientClick(view);
		model = MODEL_ORIENT;
		aMap.clear();
		// During a search the header is left as is, so the locate button stays hidden.
		if (!mIsCheckCardOrientRun) {
			orientInitHeadView();
		}

		if (locusview != null) {
			locusview.setVisibility(View.GONE);
		}
		if (fenceview != null) {
			fenceview.setVisibility(View.GONE);
		}
		orientview.setVisibility(View.VISIBLE);
		if (lastInfo.getLat() != 0) {
			lastMarker = showMarker(lastInfo, BitmapDescriptorFactory.fromResource(R.drawable.map_star), true);
			lastMarker.showInfoWindow();

			if (yuan != null) {
				yuan.remove();
			}
			yuan = drawCircle(lastMarker.getPosition(), 80);
		}
		if (!isloadorientdata) {
			doLoadCardLastPosition();
			isloadorientdata = true;
		}
		mAddrTv.setText(lastPosition);
		
		autoStop();
		aMap.setOnMapClickListener(null);
	}

	/**
	 * Starts true because checkLastRun does the first load; set to false whenever the shown
	 * position is known to be stale.
	 */
	private boolean isloadorientdata = true;

	/**
	 * Switches to locus mode. The overlay is built on first use, while the header is rebuilt every
	 * time because TopBar is bound to one view. Any day track already held is redrawn with the
	 * start point selected, and the track is fetched only after a reset of isloadlocusdata.
	 */
	@Override
	public void locusClick(View view) {
		super.locusClick(view);
		model = MODEL_LOCUS;
		aMap.clear();
		if (mPointList != null && mPointList.size() > 0) {
			markerList = showDayLineMarker(mPointList);
			nowClick = mPointList.size() - 1;

		}
		if (iffristlocusInit) {
			locusInitBodyView();
			iffristlocusInit = false;
		}
		locusInitHeadView();
		locusview.setVisibility(View.VISIBLE);
		orientview.setVisibility(View.GONE);
		if (fenceview != null) {
			fenceview.setVisibility(View.GONE);// 不同intent，切换时都隐藏
		}
		aMap.setOnMapClickListener(null);
		if (!isloadlocusdata) {
			excuteCardDayLine();
			isloadlocusdata = true;
		}
	}

	/**
	 * One-time build guards for the locus and fence overlays; the load flags below force a fetch
	 * on the next visit to that mode.
	 */
	boolean iffristlocusInit = true;
	boolean iffristfenceInit = true;
	private boolean isloadlocusdata;
	private boolean isloadfencedata;

	/**
	 * Switches to fence mode, building the overlay on first use. The list is loaded only on first
	 * entry or after a refresh, and the map is cleared last so no marker from the previous mode
	 * stays.
	 */
	@Override
	public void fenceClick(View view) {
		super.fenceClick(view);
		model = MODEL_FENCE;
		if (iffristfenceInit) {
			fenceInitBodyView();
			iffristfenceInit = false;
		}
		fenceInitHeadView();

		if (locusview != null) {
			locusview.setVisibility(View.GONE);
		}
		orientview.setVisibility(View.GONE);
		fenceview.setVisibility(View.VISIBLE);
		autoStop();
		if (!isloadfencedata) {
			doLoadFenceList();
			isloadfencedata = true;
		}
		aMap.clear();
	}

	// 顶部 图标切换 重新显示数据
	public void clearAndRefresh() {
		// Zeroing the latitude stops orientClick from redrawing the previous child's point before
		// the forced reload. Locus and fence data are dropped only if those views were built, and
		// they reload on the next visit.
		if (lastInfo != null) {
			lastInfo.setLat(0);
		}
		isloadorientdata = false;
		orientClick(null);
		if (locusview != null) {
			mApplication.setCacheMapValue("pos_list", null);
			mPNRl.setVisibility(View.GONE);
			mListBtn.setVisibility(View.GONE);
			mPlaystop.setVisibility(View.GONE);
			map_red_blue_help.setVisibility(View.GONE);
			isloadlocusdata = false;
			mPointList.clear();
		}
		if (fenceview != null) {
			lvAdapter.removeAllItem();
			isloadfencedata = false;
		}
	}

	private boolean isqiehuan;
	/**
	 * 1 × 30 × 60 × 1000 = 1,800,000 ms, i.e. every 30 minutes.
	 */
	private int checkLastTime = 1 * 30 * 60 * 1000;// 半小时刷新一次最后位置
	/**
	 * Periodic last-position refresh that always re-posts itself first, so it keeps running until
	 * onDestroy removes it. While paused it only sets isNowReLast for onResume. Outside orient
	 * mode it marks the orient data stale so the next orientClick reloads it.
	 */
	private Runnable checkLastRun = new Runnable() {
		@Override
		public void run() {
			mHandler.postDelayed(this, checkLastTime);
			if (isOnPause) {
				isNowReLast = true;
				return;
			}
			if (model == MODEL_ORIENT) {
				doLoadCardLastPosition();
			} else {
				isloadorientdata = false;
			}
		}
	};

	/**
	 * Stops the polling loop through its flag, removes the countdown, refresh and playback
	 * callbacks, and unregisters the receiver registered in onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mIsCheckCardOrientRun = false;
		mHandler.removeCallbacks(daojishiRun);
		mHandler.removeCallbacks(checkLastRun);
		autoStop();
		isqiehuan = false;
		unregisterReceiver(mRefreshReceiver);
	}

	/**
	 * Playback is stopped so autoPlayRun does not run while hidden; isOnPause makes refreshes
	 * wait.
	 */
	@Override
	public void onPause() {
		super.onPause();
		isOnPause = true;
		autoStop();
	}

	/**
	 * Runs work that was deferred while paused: a full refresh after a child change, an orient
	 * redraw for an icon change, and an immediate last-position refresh if one fell due. The
	 * refresh runnable is removed before posting so that only one copy stays scheduled.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isOnPause = false;
		/*****接收app首页广播传递过来的消息*****/
		if(isqiehuan){
			clearAndRefresh();
			isqiehuan = false;
		}
		if(isChangeIcon){
			if(model == MODEL_ORIENT){
				orientClick(null);
			}
			isChangeIcon = false;
		}
		if (isNowReLast) {
			if (model == MODEL_ORIENT) {
				mHandler.removeCallbacks(checkLastRun);
				mHandler.post(checkLastRun);
			} else {
				isloadorientdata = false;
			}
			isNowReLast = false;
		}
	}
	
	/**
	 * Handles the refresh broadcast when its "isRefresh" extra is true. It reads the new current
	 * child, cancels any running locate search, and refreshes at once or after onResume if paused.
	 * It then rebuilds the header of the current mode.
	 */
	public class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isRefresh = intent.getBooleanExtra("isRefresh", false);
			if (isRefresh) {
				mCard = mApplication.getCurrentUser().getCurChildInfo();
				if(isSearchingVisible){
					cancelLoc();
				}
				if (isOnPause) {
					isqiehuan = true;
				} else {
					clearAndRefresh();
				}
				switch (model) {
				case MODEL_ORIENT:
					orientInitHeadView();
					break;
				case MODEL_LOCUS:
					locusInitHeadView();
					break;
				case MODEL_FENCE:
					fenceInitHeadView();
					break;
				default:
					break;
				}
			}
		}

	}
}
