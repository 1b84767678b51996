/*
 * Shows the profile of one member, or of the signed-in user when no member id is passed in.
 * onCreate binds the views and reads the "nameID" extra, then builds the handler and top bar.
 * doMemberInit shows a progress dialog and issues a GET keyed by that id. The reply comes back to
 * mHandler as what 1, and dealMemberRst fills the avatar, name, sex icon and phone number.
 */
package com.brabezo.eschool.logic.msg;

import android.os.Bundle;
import android.os.Message;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.LoginInfo;
import com.brabezo.eschool.bean.LoginInfoObj;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.logic.common.widget.CircleImageView;
import com.brabezo.eschool.util.StringUtils;
import com.brabezo.eschool.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 成员信息查看
 *
 */
public class MemberInfoActivity extends BaseActivity{

	private TextView mJob;
	private TextView mDistrict;
	private TextView mFaceName;
	private Button mAddBtn;
	private TextView mMonad;
	private CircleImageView mFaceIv;
	private String id;
	private TextView mAutograph;
	private ImageView mSexImg;
	private TextView mIdCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_sender_info);
        // Created before doMemberInit, because the request callback posts to mHandler.
        createHandler();
		bindViews();
		initHeadView();
		doMemberInit();
	}
	
	private void initHeadView(){
    	mTopBar = new TopBar(this);
    	mTopBar.setPathName("信息查看");
    }
	
	private void bindViews() {
		mFaceIv = (CircleImageView) findViewById(R.id.face_homework_tv);
		mFaceName = (TextView) findViewById(R.id.face_img_name);
		mSexImg = (ImageView) findViewById(R.id.sex_img_homework);
		mIdCard = (TextView) findViewById(R.id.id_card_homework);
		mDistrict = (TextView) findViewById(R.id.district_homework);
		mMonad = (TextView) findViewById(R.id.monad_homework);
		mAddBtn = (Button) findViewById(R.id.add_friend_btn);
		// The id is read here, so bindViews must run before doMemberMsg, which falls back to the
		// current user's id when this value is empty.
		id = getIntent().getStringExtra("nameID");
	}
	
	@Override
	public void dealHandlerMsg(Message msg) {
		switch (msg.what) {
		case 1:
			dealMemberRst(msg);
			break;
		default:
			break;
		}
	}
	
	public void doMemberInit(){
		showProdialog(null, "数据加载中,请稍后....", null);
		doMemberMsg();
	}

	private void  doMemberMsg(){
		String userID=mApplication.getCurrentUser().getUserId();
		if(StringUtils.isEmpty(id)){//判断uid为空还是有值，有值就是查看好友信息，没个就是自己
			id=userID;
		}
		System.out.println("id=的值=>"+id);
		Map<String, Object> paramMap = new HashMap<String, Object>();
     	paramMap.put("id", id);
		RequestParams reqParams = new RequestParams("https://www.server.example/mobile/user_info", paramMap);
		// The what value 1 must match the case in dealHandlerMsg; the body is parsed into
		// LoginInfoObj.
		HttpDataCallback cb = new HttpDataCallback(mHandler, 1, LoginInfoObj.class.getName());
		HttpHelper.getInstance().httpGetTask(cb, reqParams);
	}
	
	private void dealMemberRst(Message msg){
		// The dialog is dismissed for every outcome, including arg1 values that neither case
		// handles.
		hideProdialog();
		switch (msg.arg1) {
		case -50:
			if(msg.obj != null){
				AppException exp = (AppException)msg.obj;
				// A failure only shows a toast for the exception; the views keep their layout
				// defaults.
				exp.makeToast(this);
			}
			break;
		case -49:
			if(msg.obj != null){
				LoginInfoObj posLogin = (LoginInfoObj)msg.obj;
				// A non-zero status leaves the screen unchanged and shows no message.
				if(posLogin.getStatus() == 0){
					LoginInfo  info=posLogin.getResult();
					Utils.loadHeadImage(info.getFace_img(), mFaceIv);
					mFaceName.setText(info.getName());
					Utils.sexBackGround(info.getSex(), mSexImg);		
					// The mobile number is written into the view bound as mIdCard.
					mIdCard.setText(info.getMobile());
				}
			}
			break;
		}
	}	
}
