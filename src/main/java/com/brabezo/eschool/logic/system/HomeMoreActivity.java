/*
 * Shows the settings-style "more" screen: the current user's name and face at the top, and a click
 * handler that opens sub-screens, dialogs or a share sheet by view id. The name and face are
 * reloaded in three ways: a result with request code 4, a REFRESHDATA broadcast carrying isRefresh
 * true, or the static isChangeIcon flag checked on resume. In parallel, checkVerRun repeatedly
 * sends an HTTP version request whose reply comes back through mHandler into dealHandlerMsg and
 * then dealCheckVer. That reply toggles the update marker and stores a newVerCode preference.
 */
package com.brabezo.eschool.logic.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.bean.VersionInfo;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.common.ConfireDlg2;
import com.brabezo.eschool.logic.common.ShareDialogFragment;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.logic.common.widget.CircleImageView;
import com.brabezo.eschool.logic.system.map.OffLineAMapActivity;
import com.brabezo.eschool.logic.system.more.AboutActivity;
import com.brabezo.eschool.logic.system.more.FeedbackAcvtivity;
import com.brabezo.eschool.logic.system.more.HomeMoreClearCache;
import com.brabezo.eschool.logic.system.more.HomeMoreMsgAlert;
import com.brabezo.eschool.logic.system.more.NewPWDActivity;
import com.brabezo.eschool.util.StringUtils;
import com.brabezo.eschool.util.Utils;

public class HomeMoreActivity extends HomeBaseActivity {

	private TextView mChildInfoTv;

	private TextView upDateVer;

	private CircleImageView mUserFaceIv;
	private HomeMoreActivity.RefreshReceiver mRefreshReceiver;
	public static boolean isChangeIcon=false;
	/**
	 * The delay is in milliseconds, so 30 * 60 * 1000 = 1,800,000 ms, a version check every 30
	 * minutes.
	 */
	private int checkVerTime = 30 * 60 * 1000;

	private Runnable checkVerRun = new Runnable() {
		@Override
		public void run() {
			// Reposting before the request keeps the cycle going every interval whatever happens
			// to the request.
			mHandler.postDelayed(this, checkVerTime);
			doCheckVer();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_more);
		// The handler must exist before checkVerRun is posted below, and initHeadView must find
		// the views before setChildSelectedInfo writes to them.
		createHandler();
		initHeadView();

		// The first check runs 300 ms after creation; after that checkVerRun schedules itself.
		mHandler.postDelayed(this.checkVerRun, 300);
		setChildSelectedInfo();

		mRefreshReceiver = new RefreshReceiver();
		IntentFilter filterInfo = new IntentFilter();
		filterInfo.addAction("android.intent.action.REFRESHDATA");	
		// Registered for the activity's lifetime and unregistered in onDestroy.
		registerReceiver(mRefreshReceiver, filterInfo);
	}

	protected void initHeadView()
	{
		mTopBar = new TopBar(this);
		mTopBar.setPathName("更多");
		mTopBar.setBackBtnVisibility(false);

		mChildInfoTv = (TextView) findViewById(R.id.home_more_name);
		mUserFaceIv = (CircleImageView) findViewById(R.id.iv_useface);

		upDateVer = (TextView) findViewById(R.id.iv_msg_update);
	}

	/**
	 * Re-reads the name and face from the application's current user each time, so calling it
	 * again picks up any change to that user.
	 */
	private void setChildSelectedInfo()
	{
		String userName = StringUtils.trimNull(mApplication.getCurrentUser()
				.getUserName());
		String faceImg = StringUtils.trimNull(mApplication.getCurrentUser()
				.getFaceImg());

		mChildInfoTv.setText(userName);
		Utils.loadHeadImage(faceImg, mUserFaceIv);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		// 4 is the request code used when opening MyInfoActivity; only a RESULT_OK return reloads
		// the header.
		case 4:
			if (resultCode == RESULT_OK)
			{
				setChildSelectedInfo();
			}
			break;

		default:
			break;
		}
	}

	public void onClick(View v)
	{
		// Ids with no case fall to default and do nothing.
		switch (v.getId())
		{
		case R.id.information:
			Intent intent = new Intent(this, MyInfoActivity.class);
			// The extra named "position" carries the current user's id, not a list position.
			intent.putExtra("position", mApplication.getCurrentUser().getUserId());
			startActivityForResult(intent, 4);
			break;

		case R.id.modify:
			// 修改密码
			startActivity(new Intent(this, NewPWDActivity.class));
			break;

		case R.id.msgwarn:
			// 消息提醒
			startActivity(new Intent(this, HomeMoreMsgAlert.class));
			break;

		case R.id.clearcache:
			// 清离线数据
			startActivity(new Intent(this, HomeMoreClearCache.class));
			break;

		case R.id.advice:
			// 离线地图
			startActivity(new Intent(this, OffLineAMapActivity.class));
			break;

		case R.id.userdeal:
			// 用户使用协议
			{
				// The dialog has only a dismiss button, passed a null listener, so it just closes.
				ConfireDlg2 dlg = new ConfireDlg2.Builder(this).setTitle("用户使用协议")
						.setContent(R.string.text_telecom_disclaimers)
						.setNoButton("我知道了", null).create();
				dlg.show();
			}
			break;

		case R.id.clear:
			// 意见反馈
			startActivity(new Intent(this, FeedbackAcvtivity.class));
			break;

		case R.id.share:
			// 分享
			ShareDialogFragment.newInstance().show(getSupportFragmentManager(),
					"share");
			break;

		case R.id.about:
			// 关于
			startActivity(AboutActivity.class);
			break;

		case R.id.change:
			// 切换账号
		    Utils.showSwitchAccoutDlg(this);
			break;

		case R.id.exit:
			Utils.showExitDlg(this);
			break;

		default:
			break;
		}
	}

	@Override
	public void dealHandlerMsg(Message msg)
	{
		switch (msg.what)
		{
		case 0:
			dealCheckVer(msg);
			break;

		default:
			break;
		}
	}

	private void doCheckVer()
	{
		RequestParams reqParams = new RequestParams(
                "http://www.version-server.example/mobile/version", "pkg",
				mApplication.getPackageName());

		// The 0 passed here is the message code that dealHandlerMsg routes to dealCheckVer.
		HttpDataCallback cb = new HttpDataCallback(mHandler, 0,
				VersionInfo.class.getName());
		HttpHelper.getInstance().httpGetTask(cb, reqParams);
	}

	private void dealCheckVer(Message msg)
	{
		switch (msg.arg1)
		{
		// Only replies with arg1 equal to -49 and a non-null payload change the marker; others are
		// ignored.
		case -49:
			if (msg.obj != null)
			{
				VersionInfo info = (VersionInfo) msg.obj;
				// Example: server code 12 and installed code 11 show the marker and store true;
				// equal or lower codes hide it and store false.
				if (info.getVerCode() > mApplication.getPackageInfo().versionCode)
				{
					upDateVer.setVisibility(View.VISIBLE);
					Utils.saveSharedPreferences("vercode", "newVerCode", true);
				}
				else
				{
					upDateVer.setVisibility(View.INVISIBLE);
					Utils.saveSharedPreferences("vercode", "newVerCode", false);
				}
				System.out.println("checkedVer==>" + info.getVerCode()+"currentVer==>"+mApplication.getPackageInfo().versionCode);
			}
			break;

		default:
			break;
		}
	}

	public class RefreshReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A missing extra reads as false, so only an explicit true reloads the header.
			boolean flag = intent.getBooleanExtra("isRefresh", false);
			if (flag)
				setChildSelectedInfo();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(mRefreshReceiver);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Any code can set this public static flag; clearing it after one reload stops later
		// resumes from reloading again.
		if(isChangeIcon)
		{
			setChildSelectedInfo();
			isChangeIcon=false;
		}
	}
	
	
}
