/*
 * Loads the current user's feedback entries from the server and shows them in a list. onCreate
 * builds the handler, the top bar and an empty adapter, then fires a GET whose callback posts what
 * 0 to mHandler. dealHandlerMsg routes that message to dealFeedbackListRst, which either fills the
 * adapter or shows the empty-state text.
 */
package com.brabezo.eschool.logic.feedback;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.feedback.FeedBackList;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FeedbackListActivity extends BaseActivity {

	private ListView listView;
	private FeedbackListAdapter lvAdapter;
	private TextView feedBackText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.school_classes_list);
        // Must run before doStudentDitail, because the HTTP callback posts its result to mHandler.
        createHandler();
		initHeadView();
		listView=(ListView)findViewById(R.id.classes_detail_list);
		feedBackText=(TextView)findViewById(R.id.feed_back_text);
		// The list starts empty so it is bound before the asynchronous result arrives; setAllItem
		// later replaces its contents.
		lvAdapter = new FeedbackListAdapter(this, new ArrayList<>());
		listView.setAdapter(lvAdapter);
		doStudentDitail();
	}
	
	private void initHeadView(){
    	mTopBar = new TopBar(this);
    	mTopBar.setPathName("意见反馈列表");
    }
	
	private void listData() {
		for (int i = 1; i < 6; i++) {
		}
	}
	
	@Override
	public void dealHandlerMsg(Message msg) {
		switch (msg.what) {
		case 0:
			dealFeedbackListRst(msg);
			break;
		default:
			break;
		}
	}
	
	public void doStudentDitail(){
		showProdialog(null, "数据加载中,请稍后....", null);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		RequestParams reqParams = new RequestParams("https://www.server.example/mobile/user_feedback_lists", paramMap);
		// The what value 0 here must match the case in dealHandlerMsg; the response body is parsed
		// into FeedBackList.
		HttpDataCallback cb = new HttpDataCallback(mHandler, 0, FeedBackList.class.getName());
		HttpHelper.getInstance().httpGetTask(cb, reqParams);
	}
	
	private void dealFeedbackListRst(Message msg){
		hideProdialog();
		switch (msg.arg1) {
		case -50:
			if(msg.obj != null){
				AppException exp = (AppException)msg.obj;
				// The top bar receives the exception together with this method's name as a string,
				// so keep the literal in step with the method name.
				mTopBar.doErrReload(exp, "doStudentDitail");
			}
			break;
		case -49:
			if(msg.obj != null){
				FeedBackList cList = (FeedBackList)msg.obj;
				if(cList.getStatus() == 0){
					lvAdapter.setAllItem(cList.getResult());
					// The items are set first, so a previous list is replaced even when the new
					// result is null or empty; in that case the empty-state text is shown.
					if(cList.getResult()==null||cList.getResult().size()==0){
					  feedBackText.setVisibility(View.VISIBLE);
					}else{
					  feedBackText.setVisibility(View.GONE);	
					}
				}else{
					// A non-zero status also shows the empty-state text, alongside the server's
					// message.
					feedBackText.setVisibility(View.VISIBLE);
					showShortToast(cList.getMsg());
				}
			}
			break;
		}
	}
}
