/*
 * Lets the user edit an existing electronic fence. The form is prefilled from intent extras, then
 * the list of scheduled location-report periods is loaded, and the edited fence is posted back.
 * Both network calls reply through mHandler, and dealHandlerMsg routes each reply by its message
 * code. The loaded reportList, its display labels in reportArr and the chosen reportIndex are
 * shared by the loader, the picker dialog and the submit step. checkFenceData gates submitting,
 * and it also refuses when no report periods have been loaded.
 */
package com.brabezo.eschool.logic.terminal.fence;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.ResultStr;
import com.brabezo.eschool.bean.position.PositionFence;
import com.brabezo.eschool.bean.position.PositionReport;
import com.brabezo.eschool.bean.position.PositionReportList;
import com.brabezo.eschool.bean.terminal.TerminalPart;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.SingleChoiceListDlg;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardPosFenceChangeActivity extends BaseActivity
{
	/**
	 * These codes are passed to HttpDataCallback and switched on in dealHandlerMsg, so the two
	 * values must stay distinct.
	 */
	private static final int MSG_LOAD_POS_REPORT_LIST		= 0;			//定位上报时间点列表

	private static final int MSG_CHANGE_FENCE			= 1;			//修改电子围栏

	private String scID;
	private String infoID;
	private RadioGroup mAlarmRg;						//出入围栏

	private EditText nameChange;
	private EditText radiusChange;
	private String latitude;
	private String longitude;
	private EditText timeChange; 
	/**
	 * True only after the report list loaded with status 0. It decides whether a tap on the time
	 * field opens the picker or retries the load.
	 */
	private boolean isSuccess;
	private String lrID;
	private Button btnNext;
    /**
     * Index into reportList and reportArr of the selected period. It stays 0 when no loaded entry
     * matches lrID.
     */
    private int reportIndex;
	private List<PositionReport> reportList;
	private String [] reportArr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_pos_fence_change);

		//各类初始化
		getIntentStrings();
		initHeadView();
		createHandler();
		// The load request hands mHandler to its callback, so createHandler has to run before it.
		doLoadPosReportList();
	}
	
	/**
	 * 初始化视图
	 */
	private void initView()
	{
		nameChange=(EditText) findViewById(R.id.name_change);
		radiusChange=(EditText) findViewById(R.id.radius_change);
		timeChange=(EditText) findViewById(R.id.time_change);
		mAlarmRg = (RadioGroup) findViewById(R.id.rg_alarm_check);
		btnNext =(Button) findViewById(R.id.btn_next);

		// Until the list has loaded successfully, a tap retries the download instead of opening an
		// empty picker.
		timeChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (isSuccess)
                    showPosReportListDlg();
                else
                    doLoadPosReportList();
			}
		});

		// Focusing the field also opens the picker; showPosReportListDlg does nothing while
		// reportArr is null or empty.
		timeChange.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    showPosReportListDlg();
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( checkFenceData())
				{
					doChangeFence();
				}
			} 
		});
    }

	/**
	 * 初始化顶部视图
	 */
	private void initHeadView() 
	{
		//顶部栏
		mTopBar = new TopBar(this);
		mTopBar.setPathName("修改电子围栏");
	}

	/**
	 * 检测输入数据是否正确
	 * @return
	 */
	private boolean checkFenceData()
	{
		// Every check runs even after one fails, so all field errors show at once.
		boolean flag = true;
		String strName = nameChange.getText().toString();
		String strRadius= radiusChange.getText().toString();
		if(StringUtils.isEmpty(strName)) 
		{
			nameChange.setError("名称不能为空");
			flag = false;
		}
		else if(strName.length() >10)
		{
			showLongToast("名称不大于10");
			flag = false;
		}

		// The 500 to 2000 range applies only to non-empty text. For example, "300" gives 300 < 500
		// and is rejected, while "2000" passes.
		int rang=StringUtils.string2int(strRadius);//半径
		if (StringUtils.isEmpty(strRadius)) {
			radiusChange.setError("围栏半径不能为空");
			flag = false;
		}
		else if(rang >2000||rang<500)
		{
			showLongToast("围栏半径不在500m~2000m内");
			flag = false;
		}

		// The general error toast shows only when periods exist. Without periods the submit is
		// refused with a prompt to add report times first, whatever the fields hold.
		if(reportList!=null&&reportList.size()!=0)
		{
			if(!flag)
			{
				showShortToast("有错误，请检查后再提交");
			}
		}
		else
		{
			showLongCenterToast("请先去定位设置添加定位时间");
			flag=false;
		}

		return flag;
	}

	/**
	 * 获取传过来的值
	 */
	private void getIntentStrings()
	{
		initView();
		Intent mIntet = getIntent();
		scID = mIntet.getStringExtra("scID");
		infoID=mIntet.getStringExtra("infoID");
		lrID=mIntet.getStringExtra("lrID");
		String nameStr = mIntet.getStringExtra("nameStr");
		int type = mIntet.getIntExtra("type",0);
		String rang = mIntet.getStringExtra("rang");
		latitude=mIntet.getStringExtra("latitude");
		longitude=mIntet.getStringExtra("longitude");

		System.out.println("scID的值"+scID+"infoID的值"+infoID+"围栏时间的id==》lrID的值"+lrID+"围栏的名字====》nameStr的值"+nameStr+"出入的类型====》type的值"+type+"围栏半径=====》rang的值"+rang);
		nameChange.setText(nameStr);
		radiusChange.setText(rang);
		// Type 0 selects the entering alarm and any other value selects the leaving one; a missing
		// extra defaults to 0.
		if (type==0) {
			mAlarmRg.check(R.id.rb_in_alarm);
		}else {
			mAlarmRg.check(R.id.rb_out_alarm);
		}
	}

	/**
	 * 处理Handler消息
	 */
	@Override
	public void dealHandlerMsg(Message msg) 
	{
		switch(msg.what)
		{ 
		case MSG_LOAD_POS_REPORT_LIST:			//定位上报列表
			dealPosReportListRst(msg);
			break;			

		case MSG_CHANGE_FENCE:				//改变电子围栏
			dealChangeFenceRst(msg);
			break;
			
		}
	}

	/**
	 * 用户修改电子围栏
	 */
	private void doChangeFence()
	{
		showProdialog(null,"处理中,请稍后....",null);

		// This is the reverse of the mapping in getIntentStrings: the in-alarm button gives 0, and
		// anything else gives 1.
		int alarm = 0;
		if(mAlarmRg.getCheckedRadioButtonId() == R.id.rb_in_alarm) 
			alarm = 0;
		else
			alarm = 1;
		// checkFenceData has ensured reportList is non-empty, and reportIndex comes from the
		// matching loop or the picker, so the index lies within the list.
		String  lrId = reportList.get(reportIndex).getId();

		PositionFence info = new PositionFence(alarm,infoID,nameChange.getText().toString(),latitude,longitude,radiusChange.getText().toString(),lrId);

		RequestParams reqParams = new RequestParams("http://www.service.example/mobile/fence_edit", info.getSetMap(scID));
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_CHANGE_FENCE, ResultStr.class.getName());
		HttpHelper.getInstance().httpPostTask(cb, reqParams);
	}

	/**
	 * 处理修改电子围栏结果
	 * @param msg
	 */
	private void dealChangeFenceRst(Message msg)
	{
		hideProdialog();
		switch(msg.arg1)
		{		
		case -49:		//请求成功
			if(msg.obj != null )
			{
				ResultStr info = (ResultStr) msg.obj;
				// Status 0 means the server accepted the edit, so RESULT_OK is returned before the
				// activity finishes. Otherwise the server's message is shown and the form stays
				// open.
				if(info.getStatus() == 0)
				{					
					showShortToast("修改成功！");
					super.setResult(RESULT_OK, null);
					finishSelf();				
				}
				else
				{
					showShortToast("修改失败:"+info.getMsg());
				}
			}
			break;

		case -50:		//请求出错
			if(msg.obj != null)
			{
				AppException exp = (AppException) msg.obj;
				exp.makeToast(CardPosFenceChangeActivity.this);
			}
			break;
		}
	}

	/**
	 * 加载定位上报时间点列表
	 */
	public void doLoadPosReportList()
	{
		showProdialog(null,"数据加载中,请稍后....",null);
		// The report periods are fetched for the current user's child terminal, not for the scID
		// taken from the intent.
		TerminalPart sc = mApplication.getCurrentUser().getCurChildInfo();
		Map<String,Object> paramMap = new HashMap<String,Object>();
		paramMap.put("tid", sc.getId());
		RequestParams reqParams = new RequestParams("http://www.service.example/mobile/locreport_lists", paramMap);
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_LOAD_POS_REPORT_LIST, PositionReportList.class.getName());
		HttpHelper.getInstance().httpGetTask(cb, reqParams);
	}

	/**
	 * 处理定位上报列表结果
	 * @param msg
	 */
	private void dealPosReportListRst(Message msg)
	{
		hideProdialog();
		switch(msg.arg1)
		{		
		case -49:		//请求成功
			if(msg.obj != null )
			{
				PositionReportList list = (PositionReportList) msg.obj;
				if(list.getStatus() == 0)
				{
					isSuccess=true;
					reportList = list.getResult();
					reportArr = new String[reportList.size()];					
					for(int i=0;i<reportList.size();i++)
					{
						// Each label joins the start and end time with a dash and appends the
						// interval. For example, start 08:00, end 12:00 and interval 30 gives
						// "08:00-12:00\t\t间隔30分钟".
						reportArr[i] = reportList.get(i).getStime()+"-"+reportList.get(i).getEtime()+"\t\t"+"间隔"+reportList.get(i).getItime()+"分钟";
						System.out.println(reportList.get(i).getStime()+"-"+reportList.get(i).getEtime()+"\t\t"+"间隔"+reportList.get(i).getItime()+"分钟"+reportList.get(i).getId());	
			              System.out.println("lrID的值为====》"+lrID);
						// When an id matches lrID, that entry becomes the selection and is shown
						// in the field; with duplicate ids the last match wins.
						if (reportList.get(i).getId().equals(lrID)) {
                               reportIndex=i;
                              timeChange.setText(reportArr[i]);
						}

					}
				}
			}
			break;

		case -50:		//请求出错
			if(msg.obj != null)
			{
				// Clearing isSuccess makes the next tap on the time field reload. The field text
				// shows the error with a tap-to-retry hint.
				isSuccess=false;
				AppException exp = (AppException) msg.obj;
				timeChange.setText(exp.getErrorInfo(this)+"点击重新获取");
				exp.makeToast(CardPosFenceChangeActivity.this);
			}
			break;
		}
	}

	/**
	 * 显示定位上报列表
	 */
	private void showPosReportListDlg()
	{
		// The picker opens with reportIndex checked. Choosing an entry updates both the index that
		// doChangeFence reads and the field text.
		if(reportArr != null && reportArr.length>0)
		{
			SingleChoiceListDlg dlg = new SingleChoiceListDlg.Builder(this)
			.setTitle("定时上报时间")
			.setSingleChoiceItems(reportArr,reportIndex, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int position) {
					reportIndex=position;
					timeChange.setText(reportArr[position]);
					dlg.dismiss();
				}
			}).create();

			dlg.show();		
		}
	}

}//end class
