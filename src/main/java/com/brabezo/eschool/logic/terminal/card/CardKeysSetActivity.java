package com.brabezo.eschool.logic.terminal.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;

public class CardKeysSetActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_key_set);
		initHeadView();
	}

	private void initHeadView() {
		mTopBar = new TopBar(this);
		mTopBar.setPathName("亲情号码设置");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_family_key:
				Intent intent = new Intent();
				Class<?> clazz = AppContext.getInstance().getCurrentUser().getCurChildInfo().getType().equals("2") ? CardContactActivity.class : CardKeyFamilySetActivity.class;

				intent.setClass(CardKeysSetActivity.this, clazz);
				startActivity(intent);
				break;
			case R.id.ll_sos_key:
				intent = new Intent();
				intent.setClass(CardKeysSetActivity.this, CardKeySOSSetActivity.class);
				startActivity(intent);
				break;
		}
	}
}
