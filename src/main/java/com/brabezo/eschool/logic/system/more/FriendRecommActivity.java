/*
 * Shows the friend-recommendation screen. Its button opens an SMS through Utils.callSMS with an
 * empty recipient string and the share_content string as the message body.
 */
package com.brabezo.eschool.logic.system.more;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.util.Utils;

public class FriendRecommActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_more_friend);

		initHeadView();
		Button btn = (Button) findViewById(R.id.btn_send_sms);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// FriendRecommActivity.this is needed here because a bare this would refer to the
				// anonymous listener, not the activity.
				Utils.callSMS(FriendRecommActivity.this, "", getString(R.string.share_content));
			}
		});
	}

	/**
	 * Description:初始化标题栏
	 */
	private void initHeadView() {
		mTopBar = new TopBar(this);
		mTopBar.setPathName("好友推荐");
	}
}
