/*
 * Shows the homework layout under a top bar titled for homework; it loads no data and sets no
 * listeners, so everything visible comes from the school_apply_send_homework layout.
 */
package com.brabezo.eschool.logic.system.schools.apply;

import android.os.Bundle;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;

/**
 * 应用中心->发送作业页面
 * 
 */
public class ApplySendHomeWorkActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_apply_send_homework);

		initHeadView();
	}

	// -------------------------------------------------- define methods ->

	private void initHeadView() {
		mTopBar = new TopBar(this);
		mTopBar.setPathName("作业");
	}
}
