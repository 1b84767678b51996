/*
 * Collects feedback text, checks its length, sends it as the "content" parameter through
 * HttpHelper and reports the outcome. okClick validates the text, shows a progress dialog and
 * starts the request. The callback later posts to mHandler with what = MSG_FEEDBACK, and
 * dealHandlerMsg routes that to dealFeedback, which hides the dialog. The title bar's add button
 * opens FeedbackListActivity.
 */
package com.brabezo.eschool.logic.system.more;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.bean.ResultStr;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.logic.feedback.FeedbackListActivity;

import java.util.HashMap;
import java.util.Map;

public class FeedbackAcvtivity extends BaseActivity {
	private final int MSG_FEEDBACK = 0;
	private EditText mEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_more_feedback);

		// This has to run before any okClick, since the request callback is handed mHandler.
		createHandler();

		initHeadView();

		mEditText = ((EditText) findViewById(R.id.feedback_edit));

	}

	/**
	 * Description:初始化标题栏
	 */
	public void initHeadView() {
		mTopBar = new TopBar(this);
		mTopBar.setPathName("意见反馈");
		mTopBar.setAddBtnImage(R.drawable.btn_feedback_list_selector);
		mTopBar.setAddClickListenter(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(FeedbackListActivity.class);
			}
		});
	}

	@Override
	public void dealHandlerMsg(Message msg) {
		switch (msg.what) {
		case MSG_FEEDBACK:
			dealFeedback(msg);
			break;
		}
	}

	private void dealFeedback(Message msg) {
		hideProdialog();
		// arg1 -49 is the branch that reads a ResultStr from obj; status 0 thanks the user and
		// closes the screen. arg1 -50 only shows the network-error toast. Any other value, or a
		// null obj, just leaves the dialog hidden.
		switch (msg.arg1) {
		case -49:
			if (msg.obj != null) {
				ResultStr result = (ResultStr) msg.obj;
				if (result.getStatus() == 0) {
					showLongToast("感谢您的反馈");
					finishSelf();
				} else {
					showLongToast("操作失败");
				}

			}
			break;

		case -50:
			showLongToast("网络出错");
			break;
		}
	}

	/**
	 * Description:提交
	 */
	public void okClick(View v) {
		String content = mEditText.getText().toString();
		// Accepted lengths are 10 to 300 characters inclusive. For example, 9 characters is
		// rejected as too short, 300 passes and 301 is rejected as too long.
		if (content.length() < 10) {
			showShortToast("请输入不少于10个字");
			return;
		} else if (content.length() > 300) {
			showShortToast("不大于300字");
			return;
		}
		showProdialog(null, "请稍后....", null);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("content", content);
		RequestParams reqParams = new RequestParams("http://api.school.example/mobile/user_feedback",
				paramMap);
		// The callback is given the ResultStr class name, so the response reaches dealFeedback as
		// that type in msg.obj.
		HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_FEEDBACK,
				ResultStr.class.getName());
		HttpHelper.getInstance().httpGetTask(cb, reqParams);
	}
}
