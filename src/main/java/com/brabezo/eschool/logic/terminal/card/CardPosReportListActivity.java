/*
 * Lists a terminal's location-report settings. From the list the user can switch each setting on
 * or off, delete one with a long press, or open the add/edit screen. Each network request goes
 * through HttpHelper with an HttpDataCallback that posts a message to mHandler. dealHandlerMsg
 * then routes the message by code to a result method, and each of those methods first hides the
 * progress dialog. A toggle keeps its checkbox in mbuttonView so a failed reply can flip it back,
 * and isRevertingCheck stops that flip from sending a second request.
 */
package com.brabezo.eschool.logic.terminal.card;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.ResultStr;
import com.brabezo.eschool.bean.position.PositionReport;
import com.brabezo.eschool.bean.position.PositionReportList;
import com.brabezo.eschool.bean.terminal.TerminalPart;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.base.BaseListAdapter;
import com.brabezo.eschool.logic.common.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CardPosReportListActivity extends BaseActivity{
	private ListView listView;
	private CardPosReportListAdapter lvAdapter;
	/**
	 * Row index of the pending delete, read back when the delete reply arrives; there is only one
	 * slot, so it holds the most recently requested row.
	 */
	private int mDelPosition;
	
	/**
	 * Set just before a checkbox is flipped back in code; the next checked-change callback sees
	 * it, clears it and returns without sending a request.
	 */
	private boolean isRevertingCheck;
	/**
	 * Checkbox from the latest toggle, flipped back by the status reply handler on failure.
	 */
	private CompoundButton mbuttonView;
	
	/**
	 * Message codes given to HttpDataCallback and matched in dealHandlerMsg, so they must stay
	 * distinct.
	 */
	private final int MSG_LOAD_LOC_CFG_DATA = 0x00;
	private final int MSG_DEL_LOC_CFG = 0x01;
	private final int MSG_STATUS_LOC_CFG = 0x02;
	
	private TextView posText;
	
	/**
	 * Used for both adding and editing, so any RESULT_OK return from the add screen reloads the
	 * list.
	 */
	private final int INTENT_ADD = 0x01;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_pos_report_list);
		
		listView = (ListView)findViewById(R.id.listView);
		posText = (TextView)findViewById(R.id.posreport_text);
		lvAdapter = new CardPosReportListAdapter(this, new ArrayList<PositionReport>());
		listView.setAdapter(lvAdapter);
		
		// The handler is created before the first load because the load's callback is given
		// mHandler.
		createHandler();
		initHeadView();
		init();
		
		doLoadLocCfgData();
		
	}
	
	private void initHeadView() {
		mTopBar = new TopBar(this);
		mTopBar.setPathName("定位设置");
		// The add button opens the add screen with no extras; a successful return reloads the list
		// through onActivityResult.
		mTopBar.setAddClickListenter(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CardPosReportListActivity.this, CardPosReportAddActivity.class);
				startActivityForResult(intent, INTENT_ADD);
			}
		});
	}
	private void init() {
		lvAdapter.setMyOnCheckedChangeListener(new BaseListAdapter.MyOnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked, int position) {
				if(isRevertingCheck){
					isRevertingCheck =false;
					return;
				}
				mbuttonView = buttonView;
				PositionReport info = lvAdapter.getItem(position);
				showProdialog(null, "处理中,请稍后....", null);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("tid", mApplication.getNowTid());
				map.put("id", info.getId());
				// Status goes out as the string 1 for checked and 0 for unchecked, the same values
				// the adapter compares getStatus against.
				map.put("status", isChecked?"1":"0");
				RequestParams reqParams = new RequestParams("http://server.example/mobile/locreport_edit", map);
				HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_STATUS_LOC_CFG, ResultStr.class.getName());
				HttpHelper.getInstance().httpGetTask(cb, reqParams);
				
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PositionReport info = lvAdapter.getItem(position);
				Intent intent = new Intent(CardPosReportListActivity.this, CardPosReportAddActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", "编辑定位设置");
				// Seven fields in this fixed order: id, bh, bm, eh, em, itime, week.
				String[] rec_data = new String[]{info.getId(),info.getBh(),info.getBm(),info.getEh(),info.getEm(),info.getItime(),info.getWeek()};
				bundle.putStringArray("rec_data", rec_data);
				intent.putExtras(bundle);
				startActivityForResult(intent, INTENT_ADD);
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(CardPosReportListActivity.this);
				// A one-item menu whose choice deletes the pressed row; returning true consumes
				// the long press so the item click does not also fire.
				builder.setItems(new String[] { "删除" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doDelLocCfg(position);
					}
				}).show();  
				return true;
			}
		});
	}

	@Override
	public void dealHandlerMsg(Message msg) {
		switch (msg.what) {
		case MSG_LOAD_LOC_CFG_DATA:
			dealLoadLocCfgDataRst(msg);
			break;
		case MSG_DEL_LOC_CFG:
			dealDelLocCfgRst(msg);
			break;
		case MSG_STATUS_LOC_CFG:
			dealStatusLocCfgRst(msg);
			break;
		default:
			break;
		}
	}
	
	//调用接口
	public void doLoadLocCfgData() {
		showProdialog(null, "数据加载中,请稍后....", getPDCancelMsg());
		TerminalPart sc = mApplication.getCurrentUser().getCurChildInfo();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("tid", sc.getId());
		RequestParams reqParams = new RequestParams("http://server.example/mobile/locreport_lists", paramMap);
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_LOAD_LOC_CFG_DATA, PositionReportList.class.getName());
		HttpHelper.getInstance().httpGetTask(cb, reqParams);
	}
	
	//回调函数
	private void dealLoadLocCfgDataRst(Message msg) {
		hideProdialog();
		 // Any other arg1 value is ignored, and a null obj in either case does nothing beyond
		 // hiding the dialog.
		 switch (msg.arg1) {
		 case -50: // request error
		   	if(msg.obj!=null){
		   		AppException exp = (AppException)msg.obj;
	        	// The top bar receives the exception together with the name of the loading method.
	        	mTopBar.doErrReload(exp, "doLoadLocCfgData");	
		  	}
			break;
		 case -49: // response received
			if(msg.obj!=null){
				PositionReportList cList = (PositionReportList)msg.obj;
				// Status 0 means success; any other status shows an error toast and closes the
				// activity.
				if(cList.getStatus()==0){
					// On an empty result the empty-state text is shown and rows loaded earlier are
					// cleared.
					if(cList.getResult() == null||cList.getResult().size()==0){
						posText.setVisibility(View.VISIBLE);
						lvAdapter.removeAllItem();
						return;
					}
					posText.setVisibility(View.GONE);
					// Replaces every row with the new result.
					lvAdapter.setAllItem(cList.getResult());
				}else{
	       			 showLongToast("获取出错！");
					 finish();
				}
			}
			break;
		 }
	}
	
	//删除定位设置
	public void doDelLocCfg(int position){
		showProdialog(null, "处理中,请稍后....", null);
		// Saved here because the reply only reports success or failure, not which row was deleted.
		mDelPosition = position;
		TerminalPart sc = mApplication.getCurrentUser().getCurChildInfo();
		PositionReport info = lvAdapter.getItem(position);
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("tid", sc.getId());
		paramMap.put("id", info.getId());
		paramMap.put("sms_ed", 1);
		RequestParams reqParams = new RequestParams("http://server.example/mobile/locreport_del", paramMap);
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_DEL_LOC_CFG, ResultStr.class.getName());
		// Delete is sent as a POST, while loading and status edits use GET.
		HttpHelper.getInstance().httpPostTask(cb, reqParams);
	}
	
	//删除回调函数
	private void dealDelLocCfgRst(Message msg){
		hideProdialog();
		switch (msg.arg1) {
		case -50: // request error
			if(msg.obj!=null){
				AppException exp = (AppException)msg.obj;
				exp.makeToast(this);
			}
			break;
		case -49: // response received
			if(msg.obj!=null){
				ResultStr rst = (ResultStr)msg.obj;
				// A non-zero status says so and leaves the list unchanged.
				if(rst.getStatus() == 0){
					showShortToast("删除成功");
					// Removes by the saved index, e.g. a long press on row 2 removes row 2 once
					// status 0 arrives.
					lvAdapter.removeItem(mDelPosition);
					AppContext.getInstance().setBadge(1);
				}else{
					showShortToast("删除失败");
				}
			}
			break;
		}
	}
	
	//开启功能回调
	private void dealStatusLocCfgRst(Message msg) {
		hideProdialog();
		switch (msg.arg1) {
		case -50: // request error
			if (msg.obj != null) {
				AppException exp = (AppException) msg.obj;
				exp.makeToast(this);
				// The flag is set first so that the setChecked below triggers a callback that is
				// swallowed; inverting the current state restores the box to what it was before
				// the tap.
				isRevertingCheck = true;
				mbuttonView.setChecked(mbuttonView.isChecked()?false:true);
			}
			break;
		case -49: // response received
			if (msg.obj != null) {
				ResultStr rst = (ResultStr) msg.obj;
				if (rst.getStatus() == 0) {
					AppContext.getInstance().setBadge(1);
					showShortToast("修改成功");
				} else {
					showShortToast("修改失败");
					// Same revert as on a request error: flag, then flip the box back.
					isRevertingCheck = true;
					mbuttonView.setChecked(mbuttonView.isChecked()?false:true);
				}
			}
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);
		// Only INTENT_ADD is handled, and only RESULT_OK reloads; a cancelled add or edit leaves
		// the list as it is.
		switch (requestCode) {
		case INTENT_ADD:
			if(resultCode == RESULT_OK){
				doLoadLocCfgData();
			}
			break;
		}
	}
}
