/*
 * Shows the installed version name and a button that opens UpdateVersionActivity. A boolean read
 * from shared preferences decides whether the update marker is shown. When that flag is set,
 * creation also jumps straight to the update screen.
 */
package com.brabezo.eschool.logic.system.more;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.util.Utils;

public class AboutActivity extends BaseActivity {
	
	// 显示当前版本
	private TextView mCurVerTv;
	
	// 检查新版本
	private Button mCheckVerBtn;
	private TextView verTV;
	//是否有新版本
	private boolean isNewVer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_more_about);
		
		initHeadView();
	}
	
	/**
	 * Description: 初始化标题栏
	 */
	private void initHeadView(){
		mTopBar = new TopBar(this);
		mTopBar.setPathName("关于");
		
		 //是否有新版本
		isNewVer = Utils.readSharedPreferences("vercode", "newVerCode", false);
		System.out.println("isNewVer=的值===>" + isNewVer);
		mCurVerTv = (TextView) findViewById(R.id.tv_cur_ver);
		mCheckVerBtn = (Button) findViewById(R.id.btn_check_ver);
		verTV = (TextView) findViewById(R.id.iv_msg_update);
		
		mCurVerTv.setText(mApplication.getPackageInfo().versionName);
		
		// The button opens the update screen whatever the flag says, so checking is always
		// possible from here.
		mCheckVerBtn.setOnClickListener( new StartActivityListener(UpdateVersionActivity.class));
		
		if (isNewVer) {
			verTV.setVisibility(View.VISIBLE);
			// 有新版本时直接跳转到更新版本界面
			startActivity(UpdateVersionActivity.class);
		} else {
			// INVISIBLE rather than GONE keeps the marker's space in the layout.
			verTV.setVisibility(View.INVISIBLE);
		}
	}
}
