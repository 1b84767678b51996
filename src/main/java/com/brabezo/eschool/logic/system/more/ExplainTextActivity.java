/*
 * Shows a static explanation page whose title bar and body depend on the integer "type" extra.
 * Type 1 gives the licence-agreement title without a back button. Type 2 gives the help title with
 * a back button and replaces the body with a string resource. An optional "view_title" extra then
 * overrides the title.
 */
package com.brabezo.eschool.logic.system.more;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;

public class ExplainTextActivity extends BaseActivity {
	private int type;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.explain_text);
		TextView content = (TextView) findViewById(R.id.tv_content);
		TextView title = (TextView) findViewById(R.id.tv_content1);
		Intent intent= getIntent();
		Bundle bundle = intent.getExtras();
		// getExtras() must return a bundle here. A missing "type" reads as 0, which matches no
		// branch and leaves the layout's default text and an unnamed title bar.
		type = bundle.getInt("type");
		
		if(type ==2){
			title.setText("电子学生证操作说明");
			content.setText(getString(R.string.text_direction_for_use));
		}
		initHeadView();
		
		// This must come after initHeadView, because mTopBar is only created there.
		if(bundle.containsKey("view_title")){
			 mTopBar.setPathName(bundle.getString("view_title"));
		}
	}
	private void initHeadView() {
		mTopBar = new TopBar(this);
		if( type == 1){
			mTopBar.setPathName("许可协议");
			mTopBar.setBackBtnVisibility(false);		
		}else if(type ==2){
			mTopBar.setPathName("使用帮助");	
			mTopBar.setBackBtnVisibility(true);
		}
			
	}
}
