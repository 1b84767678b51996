/*
 * Base for the app's screens. On creation it stores the application object and registers the
 * activity with AppManager. createHandler builds a handler that intercepts the cancel-and-finish
 * message and passes every other message to dealHandlerMsg, which subclasses override.
 * showProdialog and hideProdialog manage one progress dialog whose cancel sends a given message to
 * that handler, so createHandler must run before such a dialog can be cancelled. finish chooses an
 * exit animation from the theme recorded in onApplyThemeResource.
 */
package com.brabezo.eschool.logic.base;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.AppManager;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.util.Utils;

import kr.co.namee.permissiongen.PermissionGen;

/**
 * activity基类
 * 
 */
public abstract class BaseActivity extends FragmentActivity{
	/**
	 * Set in onCreate, so subclasses may use it only after calling super.onCreate.
	 */
	public AppContext mApplication;
	protected Handler mHandler;
	/**
	 * Holds the theme resource recorded by onApplyThemeResource and read by finish.
	 */
	private int animationResid;
	protected TopBar mTopBar;
	/**
	 * This value is checked before dealHandlerMsg, so a subclass message with the same what would
	 * finish the screen instead.
	 */
	private final int MSG_CANCEL_AND_FINISH_ACTIVITY = -99;
	protected ProgressDialog mProdialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication=(AppContext) getApplication();
		// Pairs with finishSelf, which finishes the activity through AppManager.
		AppManager.getInstance().addActivity(this);
	}

	// 创建handler
 	@SuppressLint("HandlerLeak")
	protected void createHandler() {
		// A Handler made without a Looper binds to the calling thread's looper; called from
		// onCreate, it runs messages on the main thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_CANCEL_AND_FINISH_ACTIVITY) {
					finishSelf();
				} else {
					dealHandlerMsg(msg);
				}
			}
		};
	}
	
	/**
	 * By default, messages other than the cancel message are ignored.
	 */
	protected void dealHandlerMsg(Message msg) {
		
	}
	
	protected void showShortToast(int resId) {
		 Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
	}
	
	protected void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	protected void showShortCenterToast(String text) {
		Toast t = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}
	
	protected void showLongToast(int resId) {
		 Toast.makeText(this, getString(resId), Toast.LENGTH_LONG).show();
	}
	
	protected void showLongToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
	
	protected void showLongCenterToast(String text) {
		Toast t = Toast.makeText(this, text, Toast.LENGTH_LONG);
		t.setGravity(Gravity.CENTER, 0, 0);
		 t.show();
	}
	
	protected void showLongTopToast(String text) {
		Toast t = Toast.makeText(this, text, Toast.LENGTH_LONG);
		t.setGravity(Gravity.TOP, 0, 0);
		t.show();
	}
	
	/**
	 * 取消http请求后就执行这个消息
	 */
	protected Message getPDCancelMsg() {
		// A new Message is built on each call and handed to showProdialog as the cancel message.
		Message msg = new Message();
		msg.what = MSG_CANCEL_AND_FINISH_ACTIVITY;
		return msg;
	}
	
	/**
	 * 弹出网络请求的进度条，任务可以取消
	 * @param msg 点击取消按钮后发送该msg给handler
	 */
	public void showProdialog(String sTitle, String sMsg, final Message msg) {
		// Any dialog already showing is dismissed before the field is replaced, so only one is
		// visible at a time.
		hideProdialog();
		mProdialog = new ProgressDialog(this);
		mProdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		if (sTitle != null) {
			mProdialog.setTitle(sTitle);
		}
		mProdialog.setMessage(sMsg);
		mProdialog.setIndeterminate(true);
		
		// With a message, the dialog can be cancelled and sends it to mHandler; without one, it
		// cannot be cancelled and stays until hideProdialog.
		if (msg != null) {
			mProdialog.setCancelable(true);
			mProdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mHandler.sendMessage(msg);
				}
			});
		} else {
			mProdialog.setCancelable(false);
		}
		
		mProdialog.show();
		
	}
	
	/**
	 * 隐藏网络进度条
	 */
	public void hideProdialog() {
		// Does nothing when no dialog was created or it is already hidden.
		if (mProdialog != null) {
			if(mProdialog.isShowing() == true) {
				mProdialog.dismiss();
			}
		}
	}
	
	@Override
	protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
		super.onApplyThemeResource(theme, resid, first);
		// Kept so finish can match the theme against known styles.
		animationResid = resid;
	}

	@Override
	public void finish() {
		super.finish();
		
		// Theme_right_left and any unlisted theme close sliding in from the left and out to the
		// right. Theme_fade fades out. app_theme, Transparent and AppHolo keep the system default.
		if(animationResid == R.style.Theme_right_left){
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);	//从左边进右边出的切换动画
		}else if(animationResid == R.style.Theme_fade){
			overridePendingTransition(R.anim.hold, R.anim.fade2);	//淡出切换动画
		}else if(animationResid == R.style.app_theme||animationResid==R.style.Transparent||animationResid==R.style.AppHolo){
			
		}else{
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);	//从左边进右边出的切换动画
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results are also forwarded to PermissionGen so it can dispatch them to its success or
		// failure callbacks.
		PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	/**
	 * 跳转到下个Activity
	 */
	public void startActivity(Class<?> activity) {
		Intent intent = new Intent();
		intent.setClass(this, activity);
		startActivity(intent);
	}
	
	/**
	 * Static form for callers that hold only a Context.
	 */
	public static void startActivity(Context context,Class<?> activity)
    {
		Intent intent = new Intent();
		intent.setClass(context, activity);
		context.startActivity(intent);
    }
	
	public void finishSelf() {
		// The soft keyboard is hidden before AppManager finishes the activity.
		Utils.hideSoftInputView(this);
		AppManager.getInstance().finishActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing is dismissed before the reference is dropped.
		hideProdialog();
		mProdialog = null;
	}

	/**
	 * Click listener that opens the given activity class through the instance startActivity.
	 */
	public class StartActivityListener implements View.OnClickListener{
        private Class<?> mActivityClass = null;  
        public StartActivityListener(Class<?> activity){
        	mActivityClass = activity;
        }
		@Override
		public void onClick(View v) {
			startActivity(mActivityClass);
		}
    }
}
