/*
 * Drives a one-screen app update flow. It either shows version details passed in the launching
 * Intent, or asks the server for the latest VersionInfo for this package and compares its code
 * with the installed versionCode. When the user confirms, it downloads the package file and hands
 * it to the system installer. The four MSG_ constants serve two roles: as the Message.what that
 * routes HTTP results through mHandler into dealHandlerMsg, and as the selector passed to
 * setShowCurView, which shows one of the checking, info and downloading panels. Callbacks report
 * in arg1: -50 is a failure with an AppException in obj, -49 is success, and -48 is download
 * progress with the count in arg2.
 */
package com.brabezo.eschool.logic.system.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.VersionInfo;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpFileCallbackAbs;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.util.FileUtils;

import java.io.File;

/**
 * 检查更新Activity
 */
public class UpdateVersionActivity extends BaseActivity{
	
	
	// 主页面View
	private LinearLayout mCheckingLl; // 正在获取最新版本信息View
	private LinearLayout mVerInfoLl; // 获取的新版本信息View
	private TextView mVerInfoTv;
	private Button mVerInfoYesBtn;
	private Button mVerInfoNoBtn;
	private LinearLayout mDownLoadLl; // 正在下载新版本View
	private ProgressBar mDownloadPb; // 下载进度条 
	private TextView mDownloadCountTv;
	// 主页面View的状态标识
	public final int MSG_CHECK_ING_VER = 1; // 正在获取最新版本信息状态
	public final int MSG_SHOW_VER_INFO = 2; // 显示版本更新信息状态
	public final int MSG_SHOW_ERR_INFO = 3; // 操作失败，只显示错误信息状态
	public final int MSG_DOWNLOAD_ING_VER = 4; // 正在下载最新版本状态
	/**
	 * 操作过程需要用到的变量
	 */
	private String mDownloadUrl;
	/**
	 * Set in doDownloadVer before the download starts and read later by installApk, so
	 * installation opens the path the download was given.
	 */
	private File downFile;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pop_update_version);
		
		// 初始化topBar，topBar被用作标题栏
		((TextView) findViewById(R.id.tv_pathName)).setText("更新");
		((ImageView) findViewById(R.id.iv_topbar_close)).setVisibility(View.GONE);
		
		// 初始化页面上View
		mCheckingLl = (LinearLayout) findViewById(R.id.ll_check_new_ver);
		mVerInfoLl = (LinearLayout) findViewById(R.id.ll_new_ver_info);
		mVerInfoTv = (TextView) findViewById(R.id.tv_ver_info);
		mVerInfoYesBtn = (Button) findViewById(R.id.btn_new_ver_info_yes);
		mVerInfoNoBtn = (Button) findViewById(R.id.btn_new_ver_info_no);
		mDownLoadLl = (LinearLayout) findViewById(R.id.ll_download_new_ver);
		mDownloadPb = (ProgressBar) findViewById(R.id.pb_downloading);
		mDownloadCountTv = (TextView) findViewById(R.id.tv_pb_count);
		
		initBodyView();
		
		// 初始化hanlder
		this.createHandler();
		// Intent中带有版本信息则直接显示，否则自动进行版本检查操作
		Intent intent = getIntent();
		// The handler is created above before either branch runs, because doCheckVer hands
		// mHandler to its HTTP callback.
		Bundle bundle = intent.getExtras();
		if(bundle != null && bundle.containsKey("verName")){
			VersionInfo ver = new VersionInfo();
			ver.setVerName(bundle.getString("verName"));
			// Bundle.getInt returns 0 when verCode is absent, which showVerInfoView then treats as
			// not newer than any positive installed versionCode.
			ver.setVerCode(bundle.getInt("verCode"));
			ver.setDownloadUrl(bundle.getString("downloadUrl"));
			ver.setUpdateLog(bundle.getString("updateLog"));
			this.showVerInfoView(ver);
		}else{
			doCheckVer();
		}
	}
	
	/**
	 * 初始化主界面上的View
	 */
	private void initBodyView(){
		// 开始下载最新版本的监听器
		mVerInfoYesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doDownloadVer();
			}
		});
		// 不下载最新版本的监听器
		mVerInfoNoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UpdateVersionActivity.this.finishSelf();
			}
		});
	}
	
	/**
	 * Hides all three panels first so at most one is visible afterwards; an unknown value leaves
	 * all of them hidden. The error state reuses the info panel with the download button hidden
	 * and the other button relabelled. No branch shows that button again, so once an error is
	 * shown the panel keeps that form.
	 */
	private void setShowCurView(int msgWhat){
		mCheckingLl.setVisibility(View.GONE);
		mVerInfoLl.setVisibility(View.GONE);
		mDownLoadLl.setVisibility(View.GONE);
		
		switch (msgWhat) {
		case MSG_CHECK_ING_VER:
			mCheckingLl.setVisibility(View.VISIBLE);
			break;
		case MSG_SHOW_VER_INFO:
        	mVerInfoLl.setVisibility(View.VISIBLE);
			break;
		case MSG_SHOW_ERR_INFO:
        	mVerInfoYesBtn.setVisibility(View.GONE);
        	mVerInfoNoBtn.setText("确定");
        	mVerInfoLl.setVisibility(View.VISIBLE);
			break;
		case MSG_DOWNLOAD_ING_VER:
        	mDownLoadLl.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 处理各种消息通知的方法
	 * @param msg
	 */
	@Override
	public void dealHandlerMsg(Message msg) {
		// Only the two network operations arrive as messages; arg1 inside each handler tells
		// failure, success and progress apart.
		switch (msg.what) {
		case MSG_CHECK_ING_VER:
			dealCheckVer(msg);
			break;
		case MSG_DOWNLOAD_ING_VER:
			dealDownloadVer(msg);
			break;
		}
	}
	
	/**
	 * 发起检查新版本请求
	 */
	private void doCheckVer(){
		setShowCurView(MSG_CHECK_ING_VER);
		// 设置请求参数
		RequestParams reqParams = 
				new RequestParams("http://update.example/mobile/version", 
						"pkg", mApplication.getPackageName()); // 设置参数
		// 设置回调
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_CHECK_ING_VER, VersionInfo.class.getName());
		// 加入请求队列
		HttpHelper.getInstance().httpGetTask(cb, reqParams);
	}
	
	/**
	 * 处理检查新版本返回结果
	 * @param msg
	 */
	private void dealCheckVer(Message msg){
		// A -48 code, or a result whose obj is null, matches nothing here and leaves the checking
		// panel on screen.
		switch (msg.arg1) {
		case -50: // 失败
			if(msg.obj != null){
				showErrInfoView(((AppException)msg.obj).getErrorInfo(this));
			}
			break;
		case -49: // 成功
			if(msg.obj != null){
				showVerInfoView((VersionInfo)msg.obj);
			}
			break;
		}
	}
	
	/**
	 * 显示新版本信息界面
	 */
	private void showVerInfoView(VersionInfo ver){
		mDownloadUrl = ver.getDownloadUrl();
		// Example: a server verCode of 12 against an installed versionCode of 11 shows the log and
		// the download button; 11 against 11 goes to the error panel with the up-to-date message.
		// mDownloadUrl is stored above in both cases but is only used once the user confirms.
		if(ver.getVerCode() > mApplication.getPackageInfo().versionCode){
			mVerInfoTv.setText(String.format(getString(R.string.update_version_find_new), ver.getVerName(), ver.getUpdateLog()));
			setShowCurView(MSG_SHOW_VER_INFO);
		}else{
			showErrInfoView(getString(R.string.update_version_is_new));
		}
	}
	
	/**
	 * 该方法也是处理错误信息的方法
	 */
	private void showErrInfoView(String errInfo){
		setShowCurView(MSG_SHOW_ERR_INFO);
		mVerInfoTv.setText(errInfo);
	}
	
	/**
	 * 开始下载最新版本
	 */
	private void doDownloadVer(){
		setShowCurView(MSG_DOWNLOAD_ING_VER);
		// 设置回调
		HttpFileCallbackAbs cb = new HttpFileCallbackAbs() {
			@Override
			public void onException(AppException e) {
				Message msg = new Message();
				msg.what = MSG_DOWNLOAD_ING_VER;
				msg.arg1 = -50;
				msg.obj = e;
				mHandler.sendMessage(msg);
			}
			@Override
			public void onComplete(Object resultObj) {
				if(mHandler != null){
					Message msg = new Message();
					msg.what = MSG_DOWNLOAD_ING_VER;
					msg.arg1 = -49;
					msg.obj = resultObj;
					mHandler.sendMessage(msg);
				}
			}
			@Override
			public void onProgressing(int countLength) {
				if(mHandler != null){
					Message msg = new Message();
					msg.what = MSG_DOWNLOAD_ING_VER;
					msg.arg1 = -48;
					msg.arg2 = countLength;
					mHandler.sendMessage(msg);
				}
			}
		};
		// The same path is used for every download, and downFile is kept so installApk can open it
		// after the success message.
		downFile = FileUtils.getFile("/eAnXin", "eAnXin.apk");
		HttpHelper.getInstance().downloadFileTask(cb, mDownloadUrl, downFile);
	}
	
	private void dealDownloadVer(Message msg){
		switch (msg.arg1) {
		case -50: // 失败
			if(msg.obj != null){
				showErrInfoView(((AppException)msg.obj).getErrorInfo(this));
			}
			break;
		case -49: // 成功
			if(msg.obj != null){
				// Success installs from downFile; obj is only checked for null and its content is
				// not used.
				installApk();
			}
			break;
		case -48: // 下载中
			// arg2 is the countLength given to onProgressing, applied unchanged to the bar and to
			// the formatted label, so its scale must match the bar's maximum.
			mDownloadPb.setProgress(msg.arg2);
			mDownloadCountTv.setText(String.format(getString(R.string.update_downloading_pre), msg.arg2));
			break;
		}
	}
	
	/**
	 * 安装apk
	 */
	private void installApk(){
		Intent intent = new Intent(Intent.ACTION_VIEW);   
		// NEW_TASK lets the installer start in its own task, and finishSelf then closes this
		// screen right after the handoff.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
		intent.setDataAndType(Uri.fromFile(downFile), "application/vnd.android.package-archive");
		startActivity(intent);
		finishSelf();
	}
}
