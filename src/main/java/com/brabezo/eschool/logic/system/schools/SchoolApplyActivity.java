/*
 * Shows the school applications menu and starts the notice, class, attendance or homework screen
 * for the tapped entry. While alive, it listens for refresh broadcasts that carry the latest
 * message summary. It uses them to toggle a red dot both on its own notice entry and, through the
 * parent HomeTabActivity, on tab 0; opening the notice screen clears both. It must run inside
 * HomeTabActivity, since several paths cast getParent() to it.
 */
package com.brabezo.eschool.logic.system.schools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppData;
import com.brabezo.eschool.bean.msg.MsgLasts;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.logic.school.homework.HomeWorkListActivity;
import com.brabezo.eschool.logic.system.HomeBaseActivity;
import com.brabezo.eschool.logic.system.HomeTabActivity;
import com.brabezo.eschool.logic.system.schools.apply.ApplyClassesCheckActivity;
import com.brabezo.eschool.logic.system.schools.apply.ApplyInformActivity;
import com.brabezo.eschool.logic.system.schools.apply.ApplyMyClasssesActivity;
import com.brabezo.eschool.util.StringUtils;

/**
 * 学校应用
 */
public class SchoolApplyActivity extends HomeBaseActivity{
	private RefreshReceiver mRefreshReceiver;
	private ImageView msgUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.school_apply);
		initHeadView();
		mRefreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.REFRESHMSG");
        // The permission argument limits delivery to senders holding AppData.PERMISSION_REFRESH;
        // registration comes after initHeadView so msgUpdate is already set when the receiver uses
        // it.
        registerReceiver(mRefreshReceiver, filter, AppData.PERMISSION_REFRESH, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(mRefreshReceiver);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.inform://通知记录
			// Opening the notice record clears the local dot and the tab-0 badge before the new
			// screen starts.
			msgUpdate.setVisibility(View.GONE);
			((HomeTabActivity)getParent()).redImg(0, false, 0, 0);
			startActivity(ApplyInformActivity.class);
			break;
		case R.id.my_classes://我的班级
			startActivity(ApplyMyClasssesActivity.class);
			break;
		case R.id.classes_check://班级考勤
			startActivity(ApplyClassesCheckActivity.class);
			break;
		case R.id.send_homework://布置作业
			startActivity(HomeWorkListActivity.class);
			break;	
		default:
			break;
		}

	}

	/**
	 * 初始化页面头
	 */
	private void initHeadView() {
		mTopBar = new TopBar(this);
		mTopBar.setPathName("应用");
		mTopBar.setBackBtnVisibility(false);
		msgUpdate = (ImageView) findViewById(R.id.red_rots);
	}
	
	public class RefreshReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle=intent.getExtras();
			boolean isPushNewData=false;
			if(bundle!=null){
				if(bundle.getBoolean("isPushNewData", false)){
					isPushNewData=true;
				}
			}
			// The flag can only be true when bundle was non-null, so bundle is not null inside
			// this branch.
			if(isPushNewData){
				if(bundle.containsKey("MsgLasts")){
					MsgLasts ml=(MsgLasts) bundle.getSerializable("MsgLasts");
					// A null summary clears both the tab-0 badge and the local dot.
					if(ml==null){
						((HomeTabActivity)getParent()).redImg(0, false, 0, 0);
						msgUpdate.setVisibility(View.GONE);
					}else{
						// Only type "0" sets the badge, passing the unread string converted by
						// StringUtils.string2int as the count; other types leave both indicators
						// unchanged.
						if(ml.getType().equals("0")){
							int unRead=StringUtils.string2int(ml.getUnread());
							((HomeTabActivity)getParent()).redImg(0, true, 0, unRead);
							msgUpdate.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}
}
