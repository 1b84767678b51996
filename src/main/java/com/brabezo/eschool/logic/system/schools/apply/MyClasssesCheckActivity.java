/*
 * Shows one class's attendance. onCreate wires the views and reads the class name and id from the
 * launching intent. It then sends one GET request, whose reply comes back through mHandler to
 * dealHandlerMsg. On success the student records fill the list adapter and a private copy in list,
 * and the counts for each status label become four pie-chart angles. Tapping a chart slice refills
 * the adapter from that copy with students of one status, and tapping the header row shows or
 * hides the list and turns the arrow.
 */
package com.brabezo.eschool.logic.system.schools.apply;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.student.Student;
import com.brabezo.eschool.bean.student.StudentList;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.logic.system.schools.common.PinChart;
import com.brabezo.eschool.util.FileUtils;
import com.brabezo.eschool.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyClasssesCheckActivity extends BaseActivity {
	private String classes;
	private TextView titleDownUpTv;
	private String classesID;
	private ListView listView;
	private ClassesDetailListAdapter lvAdapter;
	private ImageView classesCheckDownup;
	private LinearLayout upTitleLl;
	private TextView classesStateCount;
	private PinChart fanshapedview;
	private float[] angles;
	/**
	 * Full copy of the last loaded records. stateListSee filters from it because the adapter only
	 * holds whichever subset is showing. It is set to null when a load returns no students, which
	 * the slice handler checks before filtering.
	 */
	private List<Student> list = new ArrayList<Student>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_classes_check);
		
		// The handler must exist before doClassesStudentCheck runs, since the HTTP callback is
		// built with mHandler.
		createHandler();
		this.initView();
		this.listView = (ListView) findViewById(R.id.list_lv);
		lvAdapter = new ClassesDetailListAdapter(this, new ArrayList<Student>());
		listView.setAdapter(lvAdapter);
		// Reads classesID from the intent, so it must run before doClassesStudentCheck, which
		// sends that id as cid.
		initHeadView();
		doClassesStudentCheck();
	}
private void initHeadView(){
	mTopBar = new TopBar(this);
	Intent intent = getIntent();
	classes = intent.getStringExtra("classname");
	classesID = intent.getStringExtra("id");
	mTopBar.setPathName(classes+"考勤详情");
}
/**
 * 
 * 计算各种状态考勤人数  转化为扇形角度
 */
private float[]  countsToAngles(int normal,int late,int unarrive,int leave_early){
	int[] studentCount = {normal,late,unarrive,leave_early};
	int studentSum = normal+late+unarrive+leave_early;
	float[] angles= new float[studentCount.length];
	float sumFloat = 0;
			for (int i = 0; i < studentCount.length; i++) {
			// Only the last slice is computed as a remainder, so the four angles add up to 360
			// whatever saveScale does to the others. Example: counts 5, 3, 1 and 1 give a sum of
			// 10 and raw shares of 180, 108 and 36, and the last slice is 360 minus the three
			// scaled values.
			if (i == studentCount.length-1) {
			  angles[i] = 360-sumFloat;
			} else {
				float floatNumber = (float) FileUtils
						.saveScale(((double) (studentCount[i])) / studentSum * 360, 0);
				angles[i] = floatNumber;
				sumFloat = sumFloat + floatNumber;
			}
		}
		return angles;
	}
private void initView(){
	upTitleLl =  (LinearLayout) findViewById(R.id.up_title_ll);
	titleDownUpTv = (TextView) findViewById(R.id.tv_title_down_up);
	classesCheckDownup = (ImageView) findViewById(R.id.classes_check_downup);
	classesStateCount = (TextView) findViewById(R.id.classes_state_count);
	 fanshapedview=(PinChart)findViewById(R.id.geomark_view4);

	classesStateCount.setText("所有考勤列表");
	classesStateCount.setTextColor(getResources().getColor(R.color.comm_title_text_color));
	upTitleLl.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// The header toggles on the list's current visibility: the arrow turns from 0 to 180
			// on hide and from 180 to 360 on show.
			if (listView.getVisibility() == View.GONE) {
				listView.setVisibility(View.VISIBLE);
				titleDownUpTv.setText("点击隐藏");
				starRotateAnimation(180, 360, classesCheckDownup);
			} else {
				listView.setVisibility(View.GONE);
				titleDownUpTv.setText("点击查看");
				starRotateAnimation(0, 180, classesCheckDownup);
			}
		}
	});
	//饼状图布局的点击事件
	fanshapedview.setFanshapedClicke(new PinChart.FanshapedClicke() {
	
		@Override
		public void itemClicke(int state) {
			// Cases 1 to 4 follow the order in which the counts are passed to countsToAngles:
			// normal, late, not arrived, early leave.
			switch (state) {
			case 1:
				classesStateCount.setText("正常考勤列表");
				classesStateCount.setTextColor(getResources().getColor(Utils.studentStatuesColor("正常")));
				if (list != null) {
					stateListSee("正常");
				}
				break;
			case 2:
				classesStateCount.setText("迟到考勤列表");
				classesStateCount.setTextColor(getResources().getColor(Utils.studentStatuesColor("迟到")));
				if (list != null) {
					stateListSee("迟到");
				}
				break;
			case 3:
				classesStateCount.setText("未到考勤列表");
				classesStateCount.setTextColor(getResources().getColor(Utils.studentStatuesColor("未到")));
				if (list != null) {
					stateListSee("未到");
				}
				break;
			case 4:
				classesStateCount.setText("早退考勤列表");
				classesStateCount.setTextColor(getResources().getColor(Utils.studentStatuesColor("早退")));
				if (list != null) {
					stateListSee("早退");
				}
				break;

			default:
				break;
			}
		}
	});
}
//各种状态 考勤列表展示
private void stateListSee(String state){
	lvAdapter.removeAllItem();
	for (int i = 0; i < list.size(); i++) {
		Student st =  list.get(i);
		// Calling equals on the state label rather than on the note tolerates a student whose note
		// is null. Students whose note matches none of the four labels never appear in a filtered
		// list.
		if (state.equals(st.getAdnote())) {
			lvAdapter.addItem(st);
		}
	}
}
private void starRotateAnimation(float star,float stop, View view) {

	RotateAnimation animation = new RotateAnimation(star, stop, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	animation.setDuration(300);
	// Without fillAfter the arrow would snap back to its start angle when the 300 ms animation
	// ends, and the shown or hidden state would not be visible.
	animation.setFillAfter(true);
	view.startAnimation(animation);
}
	@Override
	public void dealHandlerMsg(Message msg) {
		// The what value 0 is the id given to HttpDataCallback in doClassesStudentCheck, so each
		// attendance reply for this screen arrives here.
		switch (msg.what) {
		case 0:
			dealClassesStudentCheckRst(msg);
			break;
		default:
			break;
		}
		
	}
	// 访问网络获取班级学生考勤
		public void doClassesStudentCheck() {
			showProdialog(null, "数据加载中,请稍后....", null);
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("cid", classesID);
			RequestParams reqParams = new RequestParams("https://www.school-api.example/mobile/dep_attend_info", paramMap);
			HttpDataCallback cb = new HttpDataCallback(mHandler, 0, StudentList.class.getName());
			HttpHelper.getInstance().httpGetTask(cb, reqParams);
		}

		private void dealClassesStudentCheckRst(Message msg) {
			hideProdialog();
			// The arg1 field carries the outcome code set by the callback. On -50 the obj field
			// holds an AppException, and on -49 it holds the parsed StudentList.
			switch (msg.arg1) {
			// 请求失败
			case -50: {
				if (msg.obj != null) {
					AppException exp = (AppException) msg.obj;
					mTopBar.doErrReload(exp, "doClassesStudentCheck");
				}
				break;
			}
			// 请求成功
			case -49: {
				if (msg.obj != null) {
					StudentList cList = (StudentList) msg.obj;
					// A non-zero status leaves the list, the chart and the copy as they were.
					if (cList.getStatus() == 0) {
						list.clear();
						System.out.println("list=====》"+list.size());
							setPinChartAngles(cList.getResult());
							lvAdapter.setAllItem(cList.getResult());
							if (!cList.getResult().isEmpty()) {
								System.out.println("lvAdapter.getListData()====="+lvAdapter.getListData());
								// The copy is taken from the adapter after setAllItem, so list
								// holds the same records as the full view and stateListSee can
								// rebuild any subset from it.
								list.addAll(lvAdapter.getListData());
							}else {
								System.out.println("cList.getResult()为空===》");
								list = null;
							}
					}
				}
				break;
			}
			}
		}
		/***
		 * 添加 PinChard 比例数据
		 * @param studentList 
		 */
		private void setPinChartAngles(List<Student> studentList) {
			
			angles=null;
			if (!studentList.isEmpty()) {
				
				angles = countsToAngles(
						studentListCount(studentList,"正常"),
						studentListCount(studentList,"迟到"),
						studentListCount(studentList,"未到"),
						studentListCount(studentList,"早退"));
				
				fanshapedview.setAngles(angles);
			}else {
				System.out.println("list为空======》");
				// With no students, the first slice gets the full circle: 360/360*360 = 360, and
				// the last gets 360-360 = 0. Passing 360 here also keeps the sum in countsToAngles
				// from being zero.
				angles = countsToAngles(
						360,
						0,
						0,
						0);
				fanshapedview.setAngles(angles);
			}
			
		}
/**
 * Counts exact matches of the status label. Students with any other note are not counted, so the
 * four counts can total less than the list size, and countsToAngles then scales by that smaller
 * total.
 */
private int studentListCount(List<Student> studentList ,String state){
	int count = 0;
for (int i = 0; i < studentList.size(); i++) {
	Student st = studentList.get(i);
	if (state.equals(st.getAdnote())) {
		count++;
	}
}
return count;
}
}
