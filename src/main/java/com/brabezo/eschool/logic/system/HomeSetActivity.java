/*
 * Shows the home settings screen for the currently selected terminal: its name, face, signal,
 * battery, last visit and latest attendance record. Terminals of type "0" get only that header;
 * other types also get a grid of settings screens and a data-sync workflow. The sync starts with
 * the top-bar button and a confirm dialog, then a server request. On status 0 the code sends an
 * SMS, stores the badge state and start time under the terminal id, and polls the server every 8 s
 * until success or a 60 s timeout. HTTP results come back through mHandler to dealHandlerMsg,
 * keyed by the MSG_* codes; sync_badge is mirrored in AppContext. A REFRESHDATA broadcast rebuilds
 * the screen for a newly chosen terminal.
 */
package com.brabezo.eschool.logic.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.ResultStr;
import com.brabezo.eschool.bean.User;
import com.brabezo.eschool.bean.attend.AttendPosData;
import com.brabezo.eschool.bean.attend.AttendPosDataObj;
import com.brabezo.eschool.bean.terminal.TerminalPart;
import com.brabezo.eschool.bean.viewbean.CustomGVItem;
import com.brabezo.eschool.db.CfgProperties;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.attend.AttendListActivity;
import com.brabezo.eschool.logic.common.ConfireDlg;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.logic.common.widget.CircleImageView;
import com.brabezo.eschool.logic.common.widget.sticky.MyRoundColorView;
import com.brabezo.eschool.logic.school.homework.HomeWorkListActivity;
import com.brabezo.eschool.logic.terminal.TermainlInfoActivity;
import com.brabezo.eschool.logic.terminal.card.CallsDitailListActivity;
import com.brabezo.eschool.logic.terminal.card.CardAlarmListActivity;
import com.brabezo.eschool.logic.terminal.card.CardCallAllowListActivity;
import com.brabezo.eschool.logic.terminal.card.CardCallDailActivity;
import com.brabezo.eschool.logic.terminal.card.CardContactActivity;
import com.brabezo.eschool.logic.terminal.card.CardDisturbListActivity;
import com.brabezo.eschool.logic.terminal.card.CardKeyFamilySetActivity;
import com.brabezo.eschool.logic.terminal.card.CardMonitorSetActivity;
import com.brabezo.eschool.logic.terminal.card.CardNoticeSetActivity;
import com.brabezo.eschool.logic.terminal.card.CardPosReportListActivity;
import com.brabezo.eschool.logic.terminal.card.ContinuLocationListActivity;
import com.brabezo.eschool.util.DateUtils;
import com.brabezo.eschool.util.StringUtils;
import com.brabezo.eschool.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeSetActivity extends HomeBaseActivity
{

    /**
     * Message code passed to HttpDataCallback for sync polls; dealHandlerMsg switches on these
     * codes, so the three values must stay distinct.
     */
    private final int MSG_CHECK_SYNC = 521;

    private final int MSG_LOAD_ATTEND = 2;
    
    private final int MSG_SENDSMS = 520;

    /**
     * One of the BANGE_* states; setBadge writes it through to AppContext and getBadge reads it
     * back.
     */
    private int sync_badge;

    /**
     * Sync start time in epoch milliseconds, loaded from properties in startCheckSync; it stays 0
     * when nothing has been stored yet.
     */
    private long sync_badge_time;
    /**
     * Server value sent as "dt" with each poll; first set from the activation result, then
     * replaced by the result of every unsuccessful poll.
     */
    private String postTime;
	protected RelativeLayout mActHintRl;
	protected MyRoundColorView mActHintV;
	protected RelativeLayout mActCheckingRl;
	private TextView mDaojishiText;
	private ProgressBar mProgressBar;
    /**
     * Sync badge states; refreshActCheckView and badge2Msg map each one to a view state and a
     * message.
     */
    public static final int BANGE_NONE = 0;
    public static final int BANGE_ONE = 1;
    public static final int BANGE_CHECKING = 2;
    public static final int BANGE_FAIL = 3;
    public static final int BANGE_OK = 4;
    public boolean mIsCheckSyncRun;
    public static boolean isChangeIcon = false;
    /**
     * The "appData" preferences and the open counter are loaded in initBodyView, which must run
     * before saveOpenCount uses them.
     */
    private SharedPreferences preferences;
	private int count;
	private SharedPreferences.Editor editor;
    

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before any findViewById. The handler must exist before the first
        // HTTP request, because callbacks post to it. setChildSelectedInfo needs the views bound
        // by initBodyView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_set);
        user = AppContext.getInstance().getCurrentUser();
        // Type "0" marks an attendance machine; any other type is handled as a student card.
        isKaoQin = AppContext.getInstance().getCurrentUser().getCurChildInfo().getType().equals("0");
        createHandler();
        initHeadView();
        initBodyView();
        setChildSelectedInfo();// 首页选择后的变化
        doLoadAttendData();
        
        // Registered here and unregistered in onDestroy, so it lives for the whole activity
        // lifetime.
        mRefreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.REFRESHDATA");
        registerReceiver(mRefreshReceiver, filter);
        
        
        if(isKaoQin){//考勤机
        	System.out.println("考勤机相关设置");
        }else{//学生卡
        	System.out.println("非考勤机相关设置");
        	
        	//保存打开次数
        	saveOpenCount();
        }
    }


	/**
	 * @Description：保存打开应用次数
	 */
	private void saveOpenCount() {
		// Writes ++count back, so each call raises the stored counter by one from the value
		// initBodyView last read.
		editor = preferences.edit();
		editor.putInt("opencount", ++count);//保存打开次数
		// commit writes synchronously, so the new count is on disk before the method returns.
		editor.commit();
	}
	
	

    /**
     * Binds the body views. For non-"0" terminals it also builds the grid, restores the badge,
     * resumes polling when needed, and shows a one-time hint dialog.
     */
    private void initBodyView()
    {

    	mActHintV = (MyRoundColorView) findViewById(R.id.v_act_hint);
        mActHintRl = (RelativeLayout) findViewById(R.id.rl_act_hint);
        mDaojishiText = (TextView) findViewById(R.id.daojishi_time);
        mActCheckingRl = (RelativeLayout) findViewById(R.id.rl_act_check_ing);
        mProgressBar = (ProgressBar) findViewById(R.id.check_progressBar);
        kaoqinTime = (TextView)findViewById(R.id.kaoqinTime);
        kaoqinState = (TextView) findViewById(R.id.kaoqinState);
        mChildInfoTv = (TextView) findViewById(R.id.tv_tname);
        mUserFaceIv = (CircleImageView) findViewById(R.id.iv_useface);
        imgSignal = (ImageView) findViewById(R.id.img_signal);
        imgPower = (ImageView) findViewById(R.id.img_power);
        finalDate = (TextView) findViewById(R.id.final_date);
        mGridView = (GridView) findViewById(R.id.set_gridview);
        // A transparent selector removes the grid's default press highlight.
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));//去除点击时背景
        
        mChildInfoTv.setVisibility(View.VISIBLE);
        if(AppContext.getInstance().getCurrentUser().getCurChildInfo().getType().equals("0")){//考勤机
        	mGridView.setVisibility(View.GONE);
        }else{//学生卡
        	 mGridView.setVisibility(View.VISIBLE);
             // Adapter items come from getGvListData in the same order as gvItemClass, which the
             // click handler indexes by position.
             gvAdapter = new HomeSetGridViewAdapter(this,getGvListData());
             // getBadge must come first so the check below sees the state stored in AppContext.
             getBadge();
             // Polling resumes for the checking and fail states. startCheckSync measures from the
             // stored start time, so a sync older than 52 s polls once and times out 8 s later.
             if(sync_badge == BANGE_CHECKING || sync_badge == BANGE_FAIL){
             	startCheckSync();
             }
             mGridView.setAdapter(gvAdapter);
             mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
             {
                 @Override
                 public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                 {
                     intent = new Intent();
                     // position indexes gvItemClass directly, so the adapter must never show more
                     // items than that array holds.
                     // 号码设置按当前终端的类型选择界面
                     gvItemClass[0] = mApplication.getCurrentUser().getCurChildInfo().getType().equals("2") ? CardContactActivity.class : CardKeyFamilySetActivity.class;
                     intent.setClass(HomeSetActivity.this, gvItemClass[position]);
                     startActivity(intent);
                 }
             });
             
             //弹框
             
             preferences = getSharedPreferences("appData",MODE_PRIVATE);
           //取出数据
     		count = preferences.getInt("opencount", 1);
     		
     		// getInt returns the default 1 only when no "opencount" has been saved; saveOpenCount
     		// stores at least 2. So the dialog shows only until the first count is saved.
     		if(count==1){
     			
     				// Sets the "_ad_code" property to "1" in the app configuration before the
     				// dialog is shown.
     				cfgP.set("_ad_code", "1");
     				//数据同步提示
     				ConfireDlg cfgDlg = new ConfireDlg.Builder(this).setTitle("温馨提示")
     						.setContent("您在进行各项设置后\n最后记得点击[数据同步]\n设置才能同步到终端生效哦")
     						.setYesButton("我知道了", new DialogInterface.OnClickListener()
     						{
     							@Override
     							public void onClick(DialogInterface dialog, int which)
     							{
     								dialog.dismiss();
     							}
     						}).create();
     				cfgDlg.show();
     		}
        }
    }
    
    /**
     * Rebuilds the screen after another terminal is selected elsewhere in the app.
     */
    public class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Acts only when the extra is present and true; a missing extra defaults to false.
            boolean isRefresh = intent.getBooleanExtra("isRefresh", false);

            if (isRefresh) {
            	initHeadView();
                initBodyView();
                // initBodyView may have scheduled polling from the restored badge; this removes
                // those callbacks, and the badge is then reset to BANGE_NONE for the new terminal.
                stopCheckSync();
                setBadge(BANGE_NONE);
                setChildSelectedInfo();
                if(sync_badge == BANGE_CHECKING){
                	startCheckSync();
                }
                doLoadAttendData();
            }

        }
    }
    private RefreshReceiver mRefreshReceiver;

    @Override
    protected void onResume()
    {
        super.onResume();
        // Re-reads the badge so a state stored in AppContext while the screen was hidden is shown
        // again.
        if(!AppContext.getInstance().getCurrentUser().getCurChildInfo().getType().equals("0")){
        	getBadge();
        }
    }

    /**
     * One sync poll per run, for the terminal in mCard, sending the latest postTime; the reply
     * goes to dealCheckSync through MSG_CHECK_SYNC.
     */
    public Runnable checkSyncRun = new Runnable()
    {
        public void run()
        {
            // Reposts itself before sending, so a poll runs every 8 s until stopCheckSync removes
            // it.
            mHandler.postDelayed(checkSyncRun, timeSpac);
            Map<String, Object> paramMap = new HashMap<String, Object>();
            // mCard is the current terminal as set by nullCardShowMap or setChildSelectedInfo.
            paramMap.put("tid", mCard.getId());
            paramMap.put("dt", postTime);
            RequestParams reqParams = new RequestParams("http://server.example/mobile/terminal_act_chk", paramMap);
            HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_CHECK_SYNC, ResultStr.class.getName());
            HttpHelper.getInstance().httpGetTask(cb, reqParams);
        }
    };


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mIsCheckSyncRun = false;
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(mRefreshReceiver);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    private User user;
    private TextView mChildInfoTv;
    private CircleImageView mUserFaceIv;
    private GridView mGridView;
    private ImageView imgSignal;
    private ImageView imgPower;
    private TextView finalDate;
    private TextView kaoqinState;
    private boolean isKaoQin;
	private TextView translateTV;
	private TextView kaoqinTime;
    
    /**
     * @Description：没有终端时显示提示，否则显示同步按钮
     */
    public void nullCardShowMap() {
    	// Chooses between the no-terminal hint and the sync button, based on the current
    	// terminal's name.
    	translateTV = (TextView) findViewById(R.id.translateTV);
		
		System.out.println("mApplication.getUser().getChildList()=====>"+mApplication.getCurrentUser().getChildList().get(0).getName());
		mCard = mApplication.getCurrentUser().getCurChildInfo();
		System.out.println("mCard====》"+mCard.getName());
		// This name marks the placeholder entry used when the user has no terminal; with it, no
		// sync button is offered.
		if (mCard.getName().equals("暂无终端")) {
			translateTV.setVisibility(View.VISIBLE);
			mTopBar.mSubmitBtn.setVisibility(View.GONE);
		} else {
			translateTV.setVisibility(View.GONE);
			mTopBar.mSubmitBtn.setVisibility(View.VISIBLE);
			// The top-bar submit button becomes the sync button, which opens the confirmation
			// dialog.
			mTopBar.setSubmitClickListenter("同步", new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showSyncConfirmDlg();
				}
			});
		}

	}

    /**
     * Creates a new TopBar on every call, which resets the submit button. Callers that need it
     * hidden, such as refreshActCheckView in the checking state, must hide it after this call.
     */
    protected void initHeadView()
    {
        mTopBar = new TopBar(this);
        mTopBar.setBackBtnVisibility(false);
        mTopBar.setPathName("终端");
        // Recomputed here because the selected terminal may have changed since onCreate.
        isKaoQin = AppContext.getInstance().getCurrentUser().getCurChildInfo().getType().equals("0");
        
        if(!isKaoQin){//学生卡
        	nullCardShowMap();
        }else{//考勤机
        	mTopBar.mSubmitBtn.setVisibility(View.GONE);
        }
        
    }

    /**
     * Dispatches clicks by view id to the attendance, homework, call-record and
     * continuous-location lists; other ids are ignored.
     */
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.ll_checkNote:
            startActivity(AttendListActivity.class);
            break;

		case R.id.ll_schoolWork:// 家庭作业
			startActivity(HomeWorkListActivity.class);
			break;
			
		case R.id.ll_callDitail:// 通话记录
			startActivity(CallsDitailListActivity.class);
			break;
		case R.id.ll_continuLocation:// 连续定位
			startActivity(ContinuLocationListActivity.class);
			break;
			

        default:
            break;
        }
    }

    public void cardInfoClick(View v)
    {
        // Request code 4 matches the case handled in onActivityResult; the extra passes the
        // current child index.
        Intent intent = new Intent(this, TermainlInfoActivity.class);
        intent.putExtra("position", mApplication.getCurrentUser().getChildIndex());
        startActivityForResult(intent, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
        case 4:
            if (RESULT_OK == resultCode)
            {
                // Redraws the name and face from mCard as it is held after the info screen
                // returns.
                mChildInfoTv.setText(mCard.getName());
                Utils.loadHeadImage(mCard.getFace_img(), mUserFaceIv);
            }
            break;
        default:
            break;
        }
    }
    

    /**
     * Refreshes the header for the current terminal. For non-"0" types it also saves the open
     * count, shows the grid and rebuilds the top bar.
     */
    private void setChildSelectedInfo()
    {
        System.out.println("=type==的值====>"+AppContext.getInstance().getCurrentUser().getCurChildInfo().getType());
        if(AppContext.getInstance().getCurrentUser().getCurChildInfo().getType().equals("0")){//考勤机
        	mGridView.setVisibility(View.GONE);
        	mTopBar.mSubmitBtn.setVisibility(View.GONE);
        }else{//学生卡
        	saveOpenCount();
        	mGridView.setVisibility(View.VISIBLE);
            initHeadView();
        }
        
        mCard = mApplication.getCurrentUser().getCurChildInfo();
        mChildInfoTv.setText(mCard.getName());
        Utils.loadHeadImage(mCard.getFace_img(), mUserFaceIv);
        // An empty signal is written back into mCard as "0", so it shows the lowest icon (s1).
        if (StringUtils.isEmpty(mCard.getSignl()))
        {
            mCard.setSignl("0");
        }

        // Integer.valueOf throws NumberFormatException for non-numeric text. Buckets step by 20:
        // "55" fails the <=20 and <=40 checks and gets s3; anything over 80 gets s5.
        int signalV = Integer.valueOf(mCard.getSignl());
        if (signalV <= 20)
        {
            imgSignal.setImageResource(R.drawable.s1);
        }
        else if (signalV <= 40)
        {
            imgSignal.setImageResource(R.drawable.s2);
        }
        else if (signalV <= 60)
        {
            imgSignal.setImageResource(R.drawable.s3);
        }
        else if (signalV <= 80)
        {
            imgSignal.setImageResource(R.drawable.s4);

        }
        else
        {

            imgSignal.setImageResource(R.drawable.s5);
        }

        if (StringUtils.isEmpty(mCard.getPower()))
        {
            mCard.setPower("0");
        }

        // Same 20-step buckets as the signal. The 255 check comes after <=80, so only values above
        // 80 reach it: 255 shows the charging icon, while 90 shows b5.
        int power = Integer.valueOf(mCard.getPower());
        if (power <= 20)
        {
            imgPower.setImageResource(R.drawable.b1);
        }
        else if (power <= 40)
        {
            imgPower.setImageResource(R.drawable.b2);
        }
        else if (power <= 60)
        {
            imgPower.setImageResource(R.drawable.b3);
        }
        else if (power <= 80)
        {
            imgPower.setImageResource(R.drawable.b4);
        }
        else if (power == 255)
        {
            imgPower.setImageResource(R.drawable.chongdian);
        }
        else
        {
            imgPower.setImageResource(R.drawable.b5);
        }
        // Shown by default and replaced only when a visited time is present.
        finalDate.setText("最近访问:" + "暂无记录");
        String dateStr =mCard.getVisited_time();
		if(!StringUtils.isEmpty(dateStr)){
			String visitedDesc = DateUtils.getDescriptionTimeFromTimestamp(dateStr);
			finalDate.setText("最近访问:" + visitedDesc);
		}
    }



    /**
     * Requests the last attendance record for the current terminal; the reply arrives as
     * MSG_LOAD_ATTEND.
     */
    public void doLoadAttendData()
    {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("tid", mApplication.getCurrentUser().getCurChildInfo().getId());
        RequestParams reqParams = new RequestParams("http://server.example/mobile/attend_last", paramMap);
        HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_LOAD_ATTEND, AttendPosDataObj.class.getName());
        HttpHelper.getInstance().httpGetTask(cb, reqParams);
    }


    public void dealLoadAttendData(Message msg){
    	 // The handlers here treat arg1 -49 as a parsed result in msg.obj and -50 as a failure;
    	 // any other value changes nothing.
    	 switch (msg.arg1)
         {
         case -50:
             kaoqinState.setText("");
             kaoqinTime.setText("暂无数据哟 ~");
             break;
         case -49:
             if (msg.obj != null){
            	 AttendPosDataObj obj = (AttendPosDataObj) msg.obj;
            	 // A response without a result object shows the same empty text as a failed
            	 // request.
            	 if (obj.getResult() != null) {
            		 AttendPosData info = obj.getResult();
            		  kaoqinTime.setText(DateUtils.getFriendlyTime(info.getCreated_time()));
                      kaoqinState.setText(info.getType_name() + info.getStatusmsg());
                      kaoqinState.setVisibility(View.VISIBLE);
                      // Late arrival and early leave show in red; every other status code shows in
                      // green.
                      if (info.getStatuscode().equals("attend_leave_early") || info.getStatuscode().equals("attend_later")) {
						kaoqinState.setTextColor(getResources().getColor(R.color.red));
						
					} else {
						kaoqinState.setTextColor(getResources().getColor(R.color.green));
					}
            		 
            	 }else{
            		 kaoqinTime.setText("暂无数据哟 ~");
                     kaoqinState.setText("");
            	 }
                  
             }
             break;
         default:
             break;
         }
    }
    
    @Override
	public void dealHandlerMsg(Message msg) {
		// Routes each HttpDataCallback result by the what code given when its request was made.
		switch (msg.what) {
		case MSG_LOAD_ATTEND:// 考勤
			dealLoadAttendData(msg);
			break;
		case MSG_SENDSMS:
            dealReactivate(msg);
            break;
		case MSG_CHECK_SYNC:
			dealCheckSync(msg);
			break;
		default:
			break;
		}
	}
    
    /**
     * Handles the activation reply. It always hides the progress dialog shown by syncClick, then
     * toasts the exception on failure or starts the sync on status 0.
     */
    private void dealReactivate(Message msg)
    {
        hideProdialog();
        switch (msg.arg1)
        {
        case -50:
            if (msg.obj != null)
            {
                AppException exp = (AppException) msg.obj;
                exp.makeToast(this);
            }
            break;
        case -49:
            if (msg.obj != null)
            {
                ResultStr result = (ResultStr) msg.obj;
                if (result.getStatus() == 0)
                {
                    User user = mApplication.getCurrentUser();
                    TerminalPart sc = user.getCurChildInfo();
                    // Stored so the first poll can send it as "dt".
                    postTime = result.getResult();


                    Utils.sendSMSCmd(sc.getNumber(),
                            "#CT" + StringUtils.getSyncSmsCode(sc.getNumber()) + "013203.0.113.31:8083");
                    
                    // "2" equals BANGE_CHECKING. The state and start time are stored per terminal
                    // id before startCheckSync runs, because it reads sync_badge_time back from
                    // these properties. Here elapsed is about 0, so the first poll runs at 8 s and
                    // the timeout at 60 s.
                    AppContext.getInstance().setProperty("sync_badge"+AppContext.getInstance().getNowTid(), "2");
                    AppContext.getInstance().setProperty("sync_badge_time"+AppContext.getInstance().getNowTid(), new Date().getTime() + "");
                    setBadge(BANGE_CHECKING);
                    // Removing pending callbacks first keeps two poll chains from running at once.
                    stopCheckSync();
                    startCheckSync();
                    break;
                    
                }
                else
                {
                    // Uses the server message, or a generic send-failed text when it is empty.
                    showShortToast(TextUtils.isEmpty(result.getMsg()) ? "发送失败!" : result.getMsg());
                }
            }
            break;
        default:
            break;
        }
    }
    

    /**
     * Indexed by grid position in the item click handler, so the order must match the items built
     * in getGvListData. The first entry depends on whether the terminal type is "2" and is chosen
     * again on each click for the current terminal. This field
     * initializer runs before onCreate, so the current child must already be available from
     * AppContext.
     */
    private Class<?> gvItemClass[] = new Class[]{AppContext.getInstance().getCurrentUser().getCurChildInfo().getType().equals("2")?CardContactActivity.class:CardKeyFamilySetActivity.class,
            CardMonitorSetActivity.class,
            CardAlarmListActivity.class,
            CardNoticeSetActivity.class,
            CardDisturbListActivity.class,
            CardCallDailActivity.class,
            CardCallAllowListActivity.class,
            CardPosReportListActivity.class};


    private HomeSetGridViewAdapter gvAdapter;

    /**
     * Read once at field initialization from AppContext.
     */
    private CfgProperties cfgP = AppContext.getInstance().getCfgProperties();
    private Intent intent ;
    /**
     * 数据
     *
     * @return
     */
    private List<CustomGVItem> getGvListData()
    {
        List<CustomGVItem> gvInfoList = new ArrayList<CustomGVItem>();
        gvInfoList.add(new CustomGVItem(R.drawable.homeset_seting, "号码设置"));
        gvInfoList.add(new CustomGVItem(R.drawable.homeset_health_clock, "亲情倾听"));
        gvInfoList.add(new CustomGVItem(R.drawable.homeset_clock, "闹钟"));
        gvInfoList.add(new CustomGVItem(R.drawable.homeset_message, "通知提醒"));
        gvInfoList.add(new CustomGVItem(R.drawable.homeset_notcall, "免扰时段"));
        gvInfoList.add(new CustomGVItem(R.drawable.homeset_call, "指定通话"));
        gvInfoList.add(new CustomGVItem(R.drawable.homeset_callok, "允许来电"));
        gvInfoList.add(new CustomGVItem(R.drawable.homeset__location, "定位设置"));

        return gvInfoList;
    }

    /*--------------------------重新激活相关---------------------------------*/
    private void showSyncConfirmDlg()
    {
        ConfireDlg cfgDlg = new ConfireDlg.Builder(this).setTitle("提示")
                .setContent("此功能可以使设置参数同步到终端\n这样您的设置才会在终端生效\n是否发送数据同步短信?\n("+badge2Msg()+")")
                .setYesButton("发送", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        syncClick();
                    }
                }).setNoButton("取消", null).create();
        cfgDlg.show();
    }
    
    private void syncClick()
    {
        // dealReactivate hides this progress dialog when the reply arrives.
        showProdialog(null, "请稍后....", null);
        User user = mApplication.getCurrentUser();
        TerminalPart sc = user.getCurChildInfo();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("tid", sc.getId());
        // Sends "sms_ed" as 1 with the terminal id of the current child.
        paramMap.put("sms_ed", 1);
        RequestParams reqParams = new RequestParams("http://server.example/mobile/terminal_active", paramMap);
        HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_SENDSMS, ResultStr.class.getName());
        HttpHelper.getInstance().httpGetTask(cb, reqParams);
    }

    /**
     * On status 0, marks the sync OK and stops polling. Otherwise it keeps the returned value as
     * the next "dt", and the self-reposting chain polls again. Failed requests (arg1 other than
     * -49) change nothing, so polling goes on until the timeout.
     */
    private void dealCheckSync(Message msg)
    {
        hideProdialog();
        switch (msg.arg1)
        {
        case -49:
            if (msg.obj != null)
            {

                ResultStr posRst = (ResultStr) msg.obj;
                if(posRst.getStatus()==0){
                setBadge(BANGE_OK);
                showLongToast("同步成功");
                stopCheckSync();
                mActHintV.setColor(Color.parseColor("#ff00ff00"));

                }
                else{
                	
                	postTime = posRst.getResult();
                }


            }
            break;
        default:
            break;
        }
    }

    /**
     * Both values are in milliseconds: a 60 s overall limit and an 8 s poll interval.
     */
    private final long timeOut = 60 * 1000;
    private final long timeSpac = 8 * 1000;

    /**
     * Schedules both the polling chain and the 60 s overall timeout, measured from the stored
     * start time of the current terminal's sync. If at least 52 s (timeOut - timeSpac) have
     * passed, or no start time was ever stored so sync_badge_time stays 0, it polls at once and
     * fails 8 s later. Otherwise, for example 10 s after the SMS was sent (elapsed = 10000), the first
     * poll runs at 8 s and the timeout fires at 50 s.
     */
    private void startCheckSync()
    {
    	String savedTime = AppContext.getInstance().getProperty("sync_badge_time"+AppContext.getInstance().getNowTid());
    	if(!StringUtils.isEmpty(savedTime)){
    		// Without a stored value, sync_badge_time keeps whatever it held before; it starts at
    		// 0.
    		sync_badge_time = Long.parseLong(savedTime);
    	}
        long nowTime = new Date().getTime();
        long elapsed = nowTime - sync_badge_time;
        if (elapsed >= timeOut - timeSpac)
        {
            mHandler.post(checkSyncRun);
            mHandler.postDelayed(checkSyncTimeOutRun, timeSpac);
        }
        else
        {
            mHandler.postDelayed(checkSyncRun, timeSpac);
            mHandler.postDelayed(checkSyncTimeOutRun, timeOut - elapsed);
        }
    }

    /**
     * Cancels only pending runnables; a poll request already sent still returns to dealCheckSync.
     */
    private void stopCheckSync()
    {
        mHandler.removeCallbacks(checkSyncRun);
        mHandler.removeCallbacks(checkSyncTimeOutRun);
    }

    /**
     * Runs once when the sync is not confirmed in time: it stops polling and marks the badge as
     * failed.
     */
    private Runnable checkSyncTimeOutRun = new Runnable()
    {
        @Override
        public void run()
        {
            stopCheckSync();
            showLongToast("同步失败");
            setBadge(BANGE_FAIL);
        }
    };

    /**
     * Saves the state in AppContext, so getBadge in initBodyView and onResume can restore it, and
     * then redraws.
     */
    private void setBadge(int b)
    {
        sync_badge = b;
        AppContext.getInstance().setBadge(sync_badge);
        refreshActCheckView();
    }

    private void getBadge()
    {
        sync_badge = AppContext.getInstance().getBadge();
        refreshActCheckView();
    }

    /**
     * Rebuilds the head first because initHeadView resets the submit button. It hides both hint
     * areas and shows only the one for the current state. In the checking state the sync button is
     * hidden, so a second sync cannot start while one is running.
     */
    private void refreshActCheckView()
    {
    	initHeadView();
        mActHintRl.setVisibility(View.GONE);
        mActCheckingRl.setVisibility(View.GONE);
        switch (sync_badge)
        {
        case BANGE_ONE:
            mActHintRl.setVisibility(View.VISIBLE);
            mActHintV.setColor(getResources().getColor(R.color.red));
            break;
        case BANGE_CHECKING:
        	mTopBar.mSubmitBtn.setVisibility(View.GONE);
            mActCheckingRl.setVisibility(View.VISIBLE);
            break;
        case BANGE_FAIL:
            mActHintRl.setVisibility(View.VISIBLE);
            mActHintV.setColor(getResources().getColor(R.color.grey));
            break;
        case BANGE_OK:
            mActHintRl.setVisibility(View.VISIBLE);
            mActHintV.setColor(getResources().getColor(R.color.green));
            break;
        case BANGE_NONE:
            break;
        default:
            break;
        }
    }



    /**
     * Builds the status suffix for the sync dialog; BANGE_NONE and any unknown value share the
     * no-sync text.
     */
    private String badge2Msg()
    {
        String s = "目前";
        switch (sync_badge)
        {
        case BANGE_ONE:
            s += "需要同步";
            break;
        case BANGE_CHECKING:
            s += "正在同步中...";
            break;
        case BANGE_FAIL:
            s += "同步失败";
            break;
        case BANGE_OK:
            s += "同步完成";
            break;
        case BANGE_NONE:
        default:
            s += "暂无同步";
            break;
        }
        return s;
    }

}
