/*
 * Creates a circular geofence for the current user's selected terminal, then lets the user attach
 * alarm contact numbers to it, in two on-screen steps. onCreate takes the center and radius from
 * the launching intent and loads the terminal's position-report schedules, since each fence must
 * reference one. The Next button validates the form and posts the fence. The server's fence id
 * then switches the screen to step 2, where numbers from AddPhoneNumActivity are added and list
 * items deleted. Every HTTP reply returns through mHandler as a message whose what selects a
 * handler in dealHandlerMsg and whose arg1 is -50 or -49.
 */
package com.brabezo.eschool.logic.terminal.fence;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.ResultStr;
import com.brabezo.eschool.bean.position.PositionFence;
import com.brabezo.eschool.bean.position.PositionReport;
import com.brabezo.eschool.bean.position.PositionReportList;
import com.brabezo.eschool.bean.terminal.TerminalPart;
import com.brabezo.eschool.bean.terminal.card.CardContact;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.ConfireDlg;
import com.brabezo.eschool.logic.common.SingleChoiceListDlg;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.logic.common.widget.ListViewListener;
import com.brabezo.eschool.logic.terminal.card.AddPhoneNumActivity;
import com.brabezo.eschool.logic.terminal.card.CardPosReportAddActivity;
import com.brabezo.eschool.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardPosFenceAddActivity extends BaseActivity 
{
	private LinearLayout mStep1Ll,mStep2Ll;
	private EditText mFenceNameEt,mFenceRangEt,mPosReportEt;
	private RadioGroup mAlarmRg;
	private Button mNextBtn;

	/**
	 * reportList and reportArr are parallel: reportArr[i] is the label shown for
	 * reportList.get(i), and reportIndex selects both, so the id sent by doAddFence matches the
	 * label in the field.
	 */
	private List< PositionReport> reportList;
	private String[] reportArr;
	private int reportIndex;
	
	/**
	 * Read with bundle.getString in onCreate; the launching intent must carry extras, since the
	 * bundle is used without a null check.
	 */
	private String lat,lon,radius;//圆心和半径
	/**
	 * addContactNum keeps the number of the add request in flight so its reply can build the list
	 * row; tempPhoneNum holds the number returned by the entry screen and is cleared after a
	 * successful add.
	 */
	private String addContactNum,tempPhoneNum;
	
	/**
	 * Server-assigned id from the add-fence reply, sent as "fid" with every contact add, so
	 * contacts can only be added once step 1 has succeeded; the add icon stays hidden until then.
	 */
	private String fenceId;
	private ListView listView;
	private CardPosFenceContactListAdapter contactLvAdapter;
	/**
	 * Adapter position of the pending delete, used by dealDelContactNumRst to remove the matching
	 * row when the server confirms.
	 */
	private int delContactPosition;
	
	/**
	 * Each code is handed to an HttpDataCallback and comes back as msg.what in dealHandlerMsg, so
	 * the values must stay distinct.
	 */
	private final int MSG_ADD_FENCE=2;
	private final int MSG_LOAD_POS_REPORT_LIST=4;
	private final int MSG_LOAD_FENCE_CONTACT_LIST=5;
	private final int MSG_ADD_FENCE_CONTACT=6;
	private final int MSG_DEL_FENCE_CONTACT=7;

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	private final int INTENT_ADD_PHONE=1;//添加电话号码
	private final int INTENT_ADD_POS=2;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.card_pos_fence_add);
		
		Intent intent=getIntent();		
		Bundle bundle=intent.getExtras();
		lat=bundle.getString("lat");
		lon=bundle.getString("lon");
		radius=bundle.getString("radius");
	
		mStep1Ll=(LinearLayout)findViewById(R.id.ll_step_1);
		mStep2Ll=(LinearLayout)findViewById(R.id.ll_step_2);
		mFenceNameEt=(EditText)findViewById(R.id.et_fence_name);
		mFenceRangEt=(EditText)findViewById(R.id.et_fence_rang);
		mPosReportEt=(EditText)findViewById(R.id.et_loc_time);
		mAlarmRg=(RadioGroup)findViewById(R.id.rg_alarm_check);
		mNextBtn=(Button)findViewById(R.id.btn_next);
		listView=(ListView)findViewById(R.id.listView);
		// The contact list starts empty; rows appear only through successful adds made on this
		// screen.
		contactLvAdapter=new CardPosFenceContactListAdapter(this, new ArrayList<CardContact>());
		contactLvAdapter.areAllItemsEnabled();
		listView.setAdapter(contactLvAdapter);
		
		initHeadView();
		initBodyView();

		// mHandler must exist before the first request, because each HttpDataCallback is built
		// with it.
		createHandler();
		
		doLoadPosReportList();
	}
	private void initHeadView()
	{
		mTopBar=new TopBar(this);
		mTopBar.setPathName("添加电子围栏");
		mTopBar.setAddClickListenter(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					showAddNumDlg();
				}
			});
		// Hidden during step 1; dealAddFenceRst shows it once a fence id exists.
		mTopBar.mAddIv.setVisibility(View.GONE);
	}
	
	private void initBodyView()
	{
		// TYPE_NULL keeps the soft keyboard away so the field works as a picker; both click and
		// focus open the dialog because a tap on an unfocused EditText can be consumed by gaining
		// focus.
		mPosReportEt.setInputType(InputType.TYPE_NULL);
		mPosReportEt.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void onClick(View v)
    		{
    			showPosReportListDlg();
    		}
    	});
		mPosReportEt.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if(hasFocus)
						showPosReportListDlg();
				}
			});
		// The range field shows the radius passed in and is made non-editable with no-op
		// listeners, so the radius submitted is the one received.
		mFenceRangEt.setText(radius);
		mFenceRangEt.setInputType(InputType.TYPE_NULL);
		mFenceRangEt.setOnClickListener(new View.OnClickListener()
	    	{
	    		@Override
	    		public void onClick(View v)
	    		{
	    		}
	    	});
		mFenceRangEt.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
				}
			});

		mNextBtn.setOnClickListener(new View.OnClickListener()
	    {
	      @Override
	      public void onClick(View arg0)
	      {
	        if(checkFenceData())
	        	doAddFence();
	      }
	    });
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
			
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id)
				{
					// Tapping a contact offers a single delete action; choosing it sends that
					// row's position to doDelContactNum.
					AlertDialog.Builder builder = new AlertDialog.Builder(CardPosFenceAddActivity.this);   
				    builder.setItems(new String[]{"删除"},new DialogInterface.OnClickListener()
				    	{ 
				            @Override
				            public void onClick(DialogInterface dialog,int which)
				            { 
			            		doDelContactNum(position);
				            } 
				    	}).show();	
				}
			});
	}

	@Override
	public void dealHandlerMsg(Message msg)
	{
		switch(msg.what)
		{
			case MSG_ADD_FENCE:
				dealAddFenceRst(msg);
				break;
			case MSG_LOAD_POS_REPORT_LIST:
				dealPosReportListRst(msg);
				break;
			case MSG_ADD_FENCE_CONTACT:
				dealAddContactNumRst(msg);
				break;						
			case MSG_DEL_FENCE_CONTACT:
				dealDelContactNumRst(msg);
				break;
		}
	}
	
	// 加载学生定位上报列表
	public void doLoadPosReportList()
	{
		showProdialog(null, "数据加载中,请稍后....", null);
		TerminalPart sc=mApplication.getCurrentUser().getCurChildInfo();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("tid", sc.getId());
		
		// GET request keyed by the terminal id; the reply is parsed as PositionReportList and
		// delivered as MSG_LOAD_POS_REPORT_LIST.
		RequestParams reqParams = new RequestParams("http://www.eschool.example/mobile/locreport_lists", paramMap);
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_LOAD_POS_REPORT_LIST, PositionReportList.class.getName());
		HttpHelper.getInstance().httpGetTask(cb, reqParams);
	}

	private void dealPosReportListRst(Message msg)
	{
		hideProdialog();
		PositionReportList list=null;
		// -50: request failed, -49: request succeeded
		switch(msg.arg1)
		{
			case -50:
				if(msg.obj!=null)
				{
					AppException exp=(AppException)msg.obj;
					exp.makeToast(this);
				}
				break;
			case -49:
				if(msg.obj!=null)
				{
					list=(PositionReportList)msg.obj;
					// Status 0 means success; any other status closes the progress dialog silently
					// and leaves the previous list in place.
					if(list.getStatus()==0)
					{
						reportList=list.getResult();	
						reportArr=new String[reportList.size()];
						for(int i=0; i<reportList.size(); i++)
						{
							// Example: stime "08:00", etime "18:00" and itime 30 give
							// "08:00-18:00", two tabs, then the interval text with 30.
							reportArr[i]=reportList.get(i).getStime()+"-"+reportList.get(i).getEtime()+"\t\t间隔"+reportList.get(i).getItime()+"分钟";
						}
						if(reportArr.length>0)
						{
							// Preselecting the first entry gives doAddFence a valid index, and
							// resetting to 0 on every reload keeps the index inside a shorter new
							// list.
							reportIndex = 0;
							mPosReportEt.setText(reportArr[reportIndex]);
						}
						else
						{
							// With no schedules the fence could not be submitted, so the user is
							// offered CardPosReportAddActivity; its return under INTENT_ADD_POS
							// reloads the list.
							final ConfireDlg cfgDlg=new ConfireDlg.Builder(this).setTitle("提示").setContent("当前没有定位设置，围栏将不起作用，是否前去添加？")
										.setYesButton("好的", new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(DialogInterface dialog, int which)
												{
													Intent intent = new Intent();
													intent.setClass(CardPosFenceAddActivity.this, CardPosReportAddActivity.class);
													startActivityForResult(intent, INTENT_ADD_POS);
													dialog.dismiss();		
												}
											}).create();
							cfgDlg.show();
						}
					}
				}
				break;
		}
	}

	private void showPosReportListDlg()
	{
		// With no schedules loaded, tapping the field does nothing.
		if(reportArr!=null && reportArr.length>0)
		{
			SingleChoiceListDlg dlg=new SingleChoiceListDlg.Builder(this)
		  .setTitle("定时上报时间")
	      .setSingleChoiceItems(reportArr, reportIndex,new DialogInterface.OnClickListener()
	      {
	          @Override
	          public void onClick(DialogInterface dlg, int position)
	          {
	          	reportIndex=position;
	          	mPosReportEt.setText(reportArr[reportIndex]);
	            dlg.dismiss();
	          }
	       }).create();
			dlg.show();
		}
	}
	
	/**
	 * Both checks always run so every problem is reported at once: the name must be non-empty and
	 * at most 10 characters, and at least one schedule must be loaded. The generic toast appears
	 * only when the name failed but schedules exist; an empty name with no schedules gives the
	 * field error plus the schedule toast.
	 */
	private boolean checkFenceData()
	{
		boolean flag=true;
		String name=mFenceNameEt.getText().toString();
		if(StringUtils.isEmpty(name))
		{
			mFenceNameEt.setError("名称不能为空");
			flag=false;
		}
		else if(name.length()>10)
		{
			showLongToast("名称不大于10");
			flag=false;
		}
		if(reportList==null || reportList.size()==0)
		{
			showLongCenterToast("请先去定位设置添加定位时间");
			flag=false;
		}
		else if(flag==false)
			showShortToast("有错误，请检查后再提交");
		
		return flag;
	}
	
	// 添加电子围栏
	private void doAddFence()
	{
		showProdialog(null,"处理中,请稍后....",null);
		TerminalPart sc=mApplication.getCurrentUser().getCurChildInfo();
		
		int geotype;		
		// 0 when the in-alarm button is checked, otherwise 1, which includes the case where
		// nothing is checked (getCheckedRadioButtonId returns -1).
		geotype=(mAlarmRg.getCheckedRadioButtonId() == R.id.rb_in_alarm) ? 0 : 1;			
		// Relies on checkFenceData having confirmed a non-empty list and on reportIndex staying
		// within it.
		String lrId=reportList.get(reportIndex).getId();		
		PositionFence info=new PositionFence(geotype, mFenceNameEt.getText().toString(), lat, lon, mFenceRangEt.getText().toString(), lrId);

		// The request body comes from PositionFence.getSetMap with the terminal id; the reply is
		// parsed as ResultStr.
		RequestParams reqParams = new RequestParams("http://www.eschool.example/mobile/fence_add", info.getSetMap(sc.getId()));
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_ADD_FENCE, ResultStr.class.getName());
		HttpHelper.getInstance().httpPostTask(cb, reqParams);
	}

	private void dealAddFenceRst(Message msg)
	{
		hideProdialog();
		ResultStr info=null;
		switch(msg.arg1)
		{
			case -50:
				if(msg.obj!=null)
				{
					AppException exp=(AppException)msg.obj;
					exp.makeToast(this);
				}
				break;
			case -49:
				if(msg.obj!=null)
				{
					info=(ResultStr)msg.obj;					
					if(info.getStatus()==0)
					{
						// Success moves the screen to step 2. setResult reports RESULT_OK now, so
						// the caller learns a fence was created even if no contacts are added
						// afterwards.
						fenceId=info.getResult();
						mTopBar.setPathName("围栏报警联系人(选填)");
						// The back icon becomes an OK icon, marking step 2 as optional.
						mTopBar.mBackIv.setImageResource(R.drawable.ok);
						mTopBar.mAddIv.setVisibility(View.VISIBLE);
						mStep1Ll.setVisibility(View.GONE);
						mStep2Ll.setVisibility(View.VISIBLE);
						setResult(RESULT_OK, null);
					}
					else
					{
						showShortToast("添加失败:"+info.getMsg());
					}
				}
				break;
		}		
	}

	/**
	 * Opens the generic entry screen configured by these extras; the typed number comes back under
	 * KEY_INPUT1 with request code INTENT_ADD_PHONE.
	 */
	private void showAddNumDlg()
	{
		Intent intent = new Intent();	 
  	intent.setClass(CardPosFenceAddActivity.this, AddPhoneNumActivity.class);
  	
  	Bundle bundle=new Bundle();
  	bundle.putString("KEY_TITLE", "添加联系人号码");
  	bundle.putString("KEY_INPUT1", "联系人号码：");
  	bundle.putInt("KEY_INPUT1_TYPE", InputType.TYPE_CLASS_NUMBER);
  	bundle.putString("KEY_EX_TEXT", "1、添加后，围栏报警时会通知所添加的号码\n\n2、不填则默认联系主号码");
  	intent.putExtras(bundle);
  	startActivityForResult(intent, INTENT_ADD_PHONE);  	
	}

	//-------------------------- 添加号码
	private void doAddContactNum(String num)
	{
		addContactNum=num;
		showProdialog(null,"处理中,请稍后....",null);
		TerminalPart tInfo=mApplication.getCurrentUser().getCurChildInfo();

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("tid", tInfo.getId());
		// fenceId is null before step 1 succeeds; the add icon only becomes reachable after it is
		// set.
		paramMap.put("fid", fenceId);
		paramMap.put("number", num);
		RequestParams reqParams = new RequestParams("http://www.eschool.example/mobile/fencecontact_add", paramMap);
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_ADD_FENCE_CONTACT, ResultStr.class.getName());
		HttpHelper.getInstance().httpPostTask(cb, reqParams);
	}

	public void dealAddContactNumRst(Message msg)
	{
		hideProdialog();
		ResultStr result=null;
		switch(msg.arg1)
		{
			case -50:
				if(msg.obj!=null)
				{
					AppException exp=(AppException)msg.obj;
					exp.makeToast(this);
					// On a failed request the entry screen is reopened so the user can retry the
					// number.
					showAddNumDlg();
				}
				break;
			case -49:
				if(msg.obj!=null)
				{
					result=(ResultStr)msg.obj;
					if(result.getStatus()==0)
					{
						tempPhoneNum="";
						showShortToast("添加成功");
						// The row pairs the server's new contact id with the remembered number;
						// that id is what doDelContactNum later sends.
						CardContact ccInfo=new CardContact(result.getResult(), addContactNum);
						contactLvAdapter.addItem(ccInfo);
					}
					else
					{
						showShortToast("添加失败:"+result.getMsg());
					}
				}
				break;
		}
	}

	//------------------------------- 删除联系人号码
	public void doDelContactNum(int position)
	{
		delContactPosition=position;
		showProdialog(null, "处理中,请稍后....", null);
		TerminalPart sc=mApplication.getCurrentUser().getCurChildInfo();
		// The contact is read at request time while its position is stored for the reply; the row
		// stays until the server confirms.
		CardContact cc = contactLvAdapter.getItem(position);

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("tid", sc.getId());
		paramMap.put("id", cc.getId());

		RequestParams reqParams = new RequestParams("http://www.eschool.example/mobile/fencecontact_del", paramMap);
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_DEL_FENCE_CONTACT, ResultStr.class.getName());
		HttpHelper.getInstance().httpPostTask(cb, reqParams);
	}

	private void dealDelContactNumRst(Message msg)
	{
		hideProdialog();
		ResultStr rst=null;
		switch(msg.arg1)
		{
			case -50:
				if(msg.obj!=null)
				{
					AppException exp=(AppException)msg.obj;
					exp.makeToast(this);
				}
				break;
			case -49:
				if(msg.obj!=null)
				{
					rst=(ResultStr)msg.obj;
					if(rst.getStatus()==0)
					{
						showShortToast("删除成功");
						// Only status 0 removes the row; any other status leaves the list
						// unchanged with no message.
						contactLvAdapter.removeItem(delContactPosition);
					}
				}
				break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		Bundle bundle=null;
		switch(requestCode)
		{
			case INTENT_ADD_PHONE:
				// A cancelled entry screen returns no intent, so no request is sent.
				if(intent!=null)
				{
					bundle=intent.getExtras();
					if(bundle!=null)
					{
						tempPhoneNum=bundle.getString("KEY_INPUT1");
						doAddContactNum(tempPhoneNum);
					}
				}
				break;
			case INTENT_ADD_POS:				
				// Reloads whatever resultCode is returned, so schedules added on the other screen
				// become selectable.
				doLoadPosReportList();
				break;
		}
	}
    
    public ListViewListener lvContactListener=new ListViewListener() 
	{
		@Override
		public void onLoadData(int pageSize, int pageNo){}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id){}
	};
	
	@Override
	public void finishSelf()
	{	
		super.finishSelf();
	}
}
