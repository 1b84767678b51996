/*
 * Finds the shared top-bar views (back, add, submit and cancel buttons, a page title and an
 * error-reload panel) either under a given root view or in the whole activity, and switches which
 * of them are visible. When a request fails, doErrReload reports the error, saves the title and
 * button visibility, shows an error title and stretches the reload panel below the bar. Pressing
 * the panel's reload button restores the saved state, hides the panel and calls, by reflection,
 * the activity method whose name was passed in. The back image finishes the activity through
 * BaseActivity.finishSelf.
 */
package com.brabezo.eschool.logic.common;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.util.Utils;

import java.lang.reflect.Method;

/**
 * TopBar工具类
 * 
 */
public class TopBar implements View.OnClickListener {

	/**
	 * TopBar
	 */
	public RelativeLayout mTopBarRl;

	/** 返回键 */
	public ImageView mBackIv;
	/** 添加键 */
	public ImageView mAddIv;
	/** 提交键 */
	public Button mSubmitBtn;
	/** 取消键 */
	public Button mCancelBtn;

	/**
	 * 出错时显示的组件
	 */
	private TextView mErrInfoTv;
	private LinearLayout mErrReloadLl;

	/** popup */
	public PopupWindow mPopupWindow;

	/** pathname */
	private TextView mPathNameTv;

	// 出现异常时,保存路径的原名称
	private String mPathName;
	// 出现异常时,保存添加键、提交键原来是否显示
	private boolean mAddShown, mSubmitShown;
	/**
	 * Every view lookup returns null while this is null.
	 */
	private Activity mActivity;
	// 错误要重新加载的操作
	private String mReloadMethod;
	/**
	 * When set, lookups search only this view's subtree instead of the activity's window.
	 */
	private View mView;

	/**
	 * 初始化组件
	 * 
	 * @param activity
	 */
	public TopBar(BaseActivity activity) {
		mActivity = activity;
		initView();
	}

	/**
	 * 初始化组件
	 * 
	 * @param activity
	 */
	public TopBar(BaseActivity activity, View view) {
		mActivity = activity;
		mView = view;
		initView();
	}

	/**
	 * All lookups go through findViewById, so they honour mView. The back and reload buttons share
	 * this object as listener, and onClick tells them apart by id. mCancelBtn is not looked up
	 * here: it stays null until setCancelClickListenter runs, and only then do the error paths
	 * swap cancel and back.
	 */
	private void initView() {
		mTopBarRl = (RelativeLayout) findViewById(R.id.rl_topbar);
		mBackIv = (ImageView) findViewById(R.id.iv_topbar_back);
		mAddIv = (ImageView) findViewById(R.id.iv_topbar_add);
		mBackIv.setOnClickListener(this);

		mPathNameTv = (TextView) findViewById(R.id.tv_pathName);
		mErrReloadLl = (LinearLayout) findViewById(R.id.error_reload);
		mSubmitBtn = (Button) findViewById(R.id.iv_topbar_submit);
		mErrInfoTv = (TextView) findViewById(R.id.tv_reload_msg);
		Button errReloadBtn = (Button) findViewById(R.id.btn_reload_button);
		errReloadBtn.setOnClickListener(this);
	}

	/**
	 * 设置当前页面路径名
	 * 
	 * @param name
	 *            页面名称
	 * @return void
	 */
	public void setPathName(String name) {
		if (mPathNameTv != null) {
			mPathNameTv.setText(name);
		}
	}

	public void setPathNameMaxWidth() {
	}

	/**
	 * 设置后退按钮可见性
	 * 
	 * @param isVisibility
	 * @return void
	 */
	public void setBackBtnVisibility(boolean isVisibility) {
		if (isVisibility) {
			mBackIv.setVisibility(View.VISIBLE);
		} else {
			mBackIv.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置提交按钮可见性
	 * 
	 * @param isVisibility
	 * @return void
	 */
	public void setSubmitBtnVisibility(boolean isVisibility) {
		if (isVisibility) {
			mSubmitBtn.setVisibility(View.VISIBLE);
		} else {
			mSubmitBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置后退按钮图片
	 * 
	 * @param resId
	 * @return void
	 */
	public void setBackBtnImage(int resId) {
		mBackIv.setImageResource(resId);
	}

	/**
	 * 设置添加按钮图片
	 * 
	 * @param resId
	 * @return void
	 */
	public void setAddBtnImage(int resId) {
		mAddIv.setImageResource(resId);
	}

	/**
	 * 设置添加按钮点击监听事件
	 * 
	 * @param listenter
	 * @return void
	 */
	public void setAddClickListenter(View.OnClickListener listenter) {
		// Add and submit share one slot: showing add hides submit here, and
		// setSubmitClickListenter does the reverse.
		mAddIv.setVisibility(View.VISIBLE);
		mSubmitBtn.setVisibility(View.GONE);
		mAddIv.setOnClickListener(listenter);
	}

	/**
	 * 设置取消按钮显示和点击监听
	 * 
	 * @param text
	 * @param listenter
	 */
	public void setCancelClickListenter(String text, View.OnClickListener listenter) {
		mCancelBtn = (Button) findViewById(R.id.iv_topbar_cancel);
		mCancelBtn.setText(text);
		mCancelBtn.setVisibility(View.VISIBLE);
		mCancelBtn.setOnClickListener(listenter);
		// Cancel takes the back button's place. doErrReload swaps them back while the error is
		// shown, and the reload click swaps them again.
		setBackBtnVisibility(false);
	}

	/**
	 * 设置提交按钮显示和点击监听
	 * 
	 * @param text
	 * @param listenter
	 */
	public void setSubmitClickListenter(String text, View.OnClickListener listenter) {
		mSubmitBtn.setText(text);
		mSubmitBtn.setVisibility(View.VISIBLE);
		mAddIv.setVisibility(View.GONE);
		mSubmitBtn.setOnClickListener(listenter);
	}

	/**
	 * 错误重新加载组件是否正在显示
	 * 
	 * @return
	 */
	public boolean isErrReload() {
		// Looks the panel up again rather than using mErrReloadLl, and answers false when the
		// layout has no such panel.
		LinearLayout ll = (LinearLayout) findViewById(R.id.error_reload);
		if (ll != null) {
			return ll.getVisibility() == View.VISIBLE;
		}
		return false;
	}

	/**
	 * @param e
	 * @param methodName
	 *            错误重新加载
	 */
	public void doErrReload(AppException e, String methodName) {
		// Network errors open the settings dialog from Utils; every other type shows the
		// exception's own toast.
		switch (e.getType()) {
		case AppException.TYPE_NETWORK:
			// 网络错误
			Utils.showNetWorkCfgDlg(mActivity);
			break;
		default:
			e.makeToast(mActivity);
			break;
		}

		// 更改上方路径名称(再次出错时保留第一次出错前保存的名称和按键状态)
		if (mErrReloadLl.getVisibility() != View.VISIBLE) {
			mPathName = mPathNameTv.getText().toString();
			mAddShown = mAddIv != null && mAddIv.getVisibility() == View.VISIBLE;
			mSubmitShown = mSubmitBtn != null && mSubmitBtn.getVisibility() == View.VISIBLE;
		}
		setPathName("出错啦");

		if (mAddIv != null) {
			mAddIv.setVisibility(View.GONE);
		}
		if (mCancelBtn != null) {
			// Back is shown so the user can still leave while cancel is hidden.
			mBackIv.setVisibility(View.VISIBLE);
			mCancelBtn.setVisibility(View.GONE);
		}
		if (mSubmitBtn != null) {
			mSubmitBtn.setVisibility(View.GONE);
		}

		// This must name a public method with no parameters on the activity's class, because
		// onClick finds it with getMethod.
		mReloadMethod = methodName;

		// 设置成请求失败可点击模式
		mErrReloadLl.getLayoutParams().height = AppContext.getInstance()
				.getScreenHeight()
				- mTopBarRl.getHeight();
		// The height set just above is screen height minus bar height, e.g. 1920 − 144 = 1776 px,
		// so the panel covers the area below the bar. If the bar has not been laid out yet, its
		// height is 0 and the panel gets the full screen height.
		mErrReloadLl.setVisibility(View.VISIBLE);
	}

	/**
	 * Searches mView when it is set, otherwise the activity's window.
	 */
	public View findViewById(int id) {
		if (mActivity == null) {
			return null;
		}
		if (mView!=null) {
			return mView.findViewById(id);
		}
		return mActivity.findViewById(id);
	}

	/**
	 * 在PopupWindow中查找子组件
	 * 
	 * @param id
	 * @return
	 */
	public View findViewByIdInPopWindow(int id) {
		// mPopupWindow is public and assigned by callers; until then this returns null.
		if (mActivity == null || mPopupWindow == null) {
			return null;
		}
		return mPopupWindow.getContentView().findViewById(id);
	}

	public void goBack() {

		// 后退处理
		if (mActivity != null && mActivity instanceof BaseActivity) {
			((BaseActivity) mActivity).finishSelf();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_reload_button:
			Method reloadMethod;
			try {
				// Puts back the title and the add/submit visibility saved by doErrReload.
				mPathNameTv.setText(mPathName);
				if (mAddIv != null) {
					mAddIv.setVisibility(mAddShown ? View.VISIBLE : View.GONE);
				}
				if (mCancelBtn != null) {
					mBackIv.setVisibility(View.GONE);
					mCancelBtn.setVisibility(View.VISIBLE);
				}
				if (mSubmitBtn != null) {
					mSubmitBtn.setVisibility(mSubmitShown ? View.VISIBLE : View.GONE);
				}

				// Resetting the height undoes the stretch made in doErrReload.
				mErrReloadLl.getLayoutParams().height = 0;
				mErrReloadLl.setVisibility(View.GONE);

				// 通过反射调用需要重新加载的方法
				reloadMethod = mActivity.getClass().getMethod(mReloadMethod);
				reloadMethod.invoke(mActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.iv_topbar_back:
			goBack();
			break;
		}
	}
}
