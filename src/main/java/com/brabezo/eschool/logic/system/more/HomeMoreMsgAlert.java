/*
 * Lets the user toggle message sound and vibration. The checkboxes start from the current User's
 * flags. Each change updates that User in memory and then writes both flags through
 * UserPO.updateMsgHint, keyed by the login number.
 */
package com.brabezo.eschool.logic.system.more;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.bean.User;
import com.brabezo.eschool.db.UserPO;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;

/**
 * 描述:消息提醒设置(声音、震动)
 * 
 */
public class HomeMoreMsgAlert extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * vibrate and voice mirror the two checkboxes. Both are passed on every write, so toggling one
	 * keeps the other's stored value.
	 */
	private boolean vibrate;

	private boolean voice;

	private CheckBox voiceCB, shockCB;

	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_msg_remind);
		initView();
		initHeadView();

	}

	private void initView() {
		voiceCB = (CheckBox) findViewById(R.id.msg_voice_check);
		shockCB = (CheckBox) findViewById(R.id.msg_shock_check);
		user = AppContext.getInstance().getCurrentUser();
		 vibrate = user.isMsgVibrator();
		 voice = user.isMsgVoice();
		System.out.println("===vibrate===>" + vibrate + "===voice===>" + voice);
		voiceCB.setChecked(voice);

		shockCB.setChecked(vibrate);

		// The listeners are attached only after setChecked, so loading the initial states does not
		// trigger a database write.
		voiceCB.setOnCheckedChangeListener(this);
		shockCB.setOnCheckedChangeListener(this);

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.msg_voice_check:
			if (isChecked) {
				voice = true;
			} else {
				voice = false;
			}
			user.setMsgVoice(voice);
			break;
		case R.id.msg_shock_check:
			if (isChecked) {
				vibrate = true;
			} else {
				vibrate = false;
			}
			user.setMsgVibrator(vibrate);
			break;

		}
		// A UserPO is opened for each change and closed right after the update.
		UserPO uPO = new UserPO(this);
		uPO.updateMsgHint(user.getLoginNum(), vibrate, voice);
		uPO.close();
	}

	/**
	 * Description:初始化标题栏
	 */
	private void initHeadView() {
		mTopBar = new TopBar(this);
		mTopBar.setPathName("消息提醒");
	}
}
