/*
 * Shows cached track points in a list and returns the tapped row's index to the caller, then
 * closes. The data come from the application cache under "pos_list". The list is filled only when
 * that cached TerminalInfoList exists and its status is 0.
 */
package com.brabezo.eschool.logic.position;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.bean.terminal.TerminalInfoList;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;

import java.util.ArrayList;

/**
 * 
 * @Description 轨迹列表页面
 * @file: LocPosListActivity.java
 * @category com.brabezo.eschool.logic.position
 *
 */
public class LocPosListActivity extends BaseActivity {

	private LocPosListAdapter lvAdapter;
	private ListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attend_list);
		
		listView = (ListView) findViewById(R.id.listView);
		// The adapter starts with an empty list, so the ListView is valid before any data is
		// loaded.
		lvAdapter = new LocPosListAdapter(this,new ArrayList<>());
		listView.setAdapter(lvAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Only the row index is returned, not the item itself, together with RESULT_OK.
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finishSelf();
			}
		});
		
		createHandler();
		initHeadView();
		initBodyView();
	}
	
	private void initHeadView() {
		mTopBar = new TopBar(this);
		mTopBar.setPathName("轨迹列表");
	}
	
	private void initBodyView(){
		TerminalInfoList cList = (TerminalInfoList) mApplication.getCacheMapValue("pos_list");
		
		// A missing cache entry or any status other than 0 leaves the list empty.
		if (cList != null && cList.getStatus() == 0) {
			lvAdapter.setAllItem(cList.getResult());
		}
	}

	
}
