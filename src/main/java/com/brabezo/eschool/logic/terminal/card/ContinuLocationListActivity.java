/*
 * Sets the attend_list layout and a top bar with its path name; no data is loaded and no listeners
 * are wired.
 */
package com.brabezo.eschool.logic.terminal.card;

import android.os.Bundle;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;

/**
 * 连续定位设置
 */
public class ContinuLocationListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attend_list);
		
		initHeadView();
	}
	
	private void initHeadView() {
		mTopBar = new TopBar(this);
		mTopBar.setPathName("连续定位");
		
	}
}
