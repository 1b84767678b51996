/*
 * Shows a sender-identity screen from its layout under a top bar whose cancel button closes it;
 * InformSendActivity opens it from the sender_name button without waiting for a result.
 */
package com.brabezo.eschool.logic.system.schools.apply;

import android.os.Bundle;
import android.view.View;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;

public class InformSendNameActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inform_send_name); 
		
		initHeadView();
		 
		
	}
	
	private void initHeadView() {
		mTopBar = new TopBar(this);
		mTopBar.setPathName("通知者身份");
		mTopBar.setCancelClickListenter("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishSelf();
			}
		});
		mTopBar.setSubmitClickListenter("提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 
			}
		});
	}

}
