/*
 * Shows the attend_list layout under a top bar titled "终端详情". onCreate does nothing more than set
 * the layout and build the bar; it loads no data.
 */
package com.brabezo.eschool.logic.terminal.card;

import android.os.Bundle;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;

/**
 * 终端详情
 */
public class CallsDitailListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attend_list);

        initHeadView();
    }

    private void initHeadView() {
        mTopBar = new TopBar(this);
        mTopBar.setPathName("终端详情");
    }
}
