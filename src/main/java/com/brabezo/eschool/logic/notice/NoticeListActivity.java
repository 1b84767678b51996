/*
 * Lists the notices of one conversation entry, the MsgLasts passed in the Intent, combining a
 * local NoticePO cache with server pages. doLoadHistoryData prepends older items: it reads the
 * cache in pages and falls back to the server once the cache runs short. doLoadNewData appends
 * newer items. Both send HTTP requests whose results come back to mHandler, with the MSG_
 * constants as what, and are handled in dealLoadNewData or dealLoadHistoryData. historyTime tracks
 * the oldest loaded created_time and newTime the newest. onPause persists newTime, and MSGReceiver
 * appends notices broadcast while the activity is alive.
 */
package com.brabezo.eschool.logic.notice;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppData;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.msg.MsgLasts;
import com.brabezo.eschool.bean.notice.Notice;
import com.brabezo.eschool.bean.notice.NoticeList;
import com.brabezo.eschool.bean.terminal.TerminalPart;
import com.brabezo.eschool.db.MsgLastsPO;
import com.brabezo.eschool.db.NoticePO;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.HttpUtil;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通知列表
 */
public class NoticeListActivity extends BaseActivity {
    public static final int MSG_GET_NEW_CONTENT = 0;
    public static final int MSG_GET_HISTORY_CONTENT = 1;

    private int stype = 0;
    /**
     * Set once a server history page comes back empty or with fewer than 30 items; after that a
     * history pull only shows a toast.
     */
    private boolean historyLastFlag = false;
    /**
     * True while the local cache may still hold older items; cleared when a cache read returns
     * fewer than 30.
     */
    private boolean historyLocalFlag = true;
    /**
     * created_time of the oldest loaded notice; null until the first history page, and while null
     * msgLasts.getHistoryTime() is used as the cursor.
     */
    private String historyTime = null;
    /**
     * created_time of the newest loaded notice; used as the etime cursor for new data and saved in
     * onPause.
     */
    private String newTime = null;
    /**
     * Static, so it is shared by all instances; true from onCreate until onDestroy, and
     * MSGReceiver checks it before touching the list.
     */
    private static boolean running = false;
    private SwipeRefreshLayout srl;
    private MsgLasts msgLasts;
    private ListView ctListView;
    private NoticeListAdapter mAdapter;
    public MSGReceiver mMSGReceiver;
    private String uid;
    private TextView schoolInfoTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_content_chat);
        uid = mApplication.getCurrentUser().getUserId();
        running = true;
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            msgLasts = (MsgLasts) bundle.getSerializable("MsgLasts");
        }
        // Without a MsgLasts there is no entry id to query or cache by, so the activity closes
        // without building views or registering the receiver.
        if (msgLasts == null) {
            finish();
        } else {
            createHandler();
            initHeadView();
            initBodyView();
            initMSGReceiver();
            System.out.println("加载最新==doLoadNewData()==》" + msgLasts.getNewTime() + "getLast_time==>" + msgLasts.getLast_time());
            // Fetches new items from the server only when the device is online, the entry's
            // newTime is set and it differs from last_time; otherwise the first screen comes from
            // history, which tries the cache first.
            if (HttpUtil.isNetworkConnected(this)
                    && !StringUtils.isEmpty(msgLasts.getNewTime())
                    && !msgLasts.getNewTime().equals(msgLasts.getLast_time())) {
                doLoadNewData();
            } else {
                doLoadHistoryData();
            }
        }
    }

    private void initHeadView() {
        mTopBar = new TopBar(this);
        mTopBar.setPathName("通知公告");
    }

    @SuppressLint("InlinedApi")
    private void initBodyView() {
        ctListView = (ListView) findViewById(R.id.message_voice_chat_list);
        srl = (SwipeRefreshLayout) findViewById(R.id.message_voice_chat_swipe);
        schoolInfoTV = (TextView) findViewById(R.id.school_infor_text);
        schoolInfoTV.setVisibility(View.GONE);
        srl.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light);
        // Pulling down loads older notices, since those are prepended above the current list.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doLoadHistoryData();
            }
        });
        mAdapter = new NoticeListAdapter(this, new ArrayList<Notice>());
        ctListView.setAdapter(mAdapter);
        ctListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The tapped notice's id becomes the "id" extra that NoticeInfoActivity reads.
                bundle.putString("id", mAdapter.getItem(position).getId());
                intent.putExtras(bundle);
                intent.setClass(NoticeListActivity.this, NoticeInfoActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initMSGReceiver() {
        mMSGReceiver = new MSGReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.REFRESHMSG");
        registerReceiver(mMSGReceiver, filter, AppData.PERMISSION_REFRESH, null); // 只收本应用发的刷新
    }

    @Override
    protected void dealHandlerMsg(Message msg) {
        switch (msg.what) {
            case MSG_GET_NEW_CONTENT:
                dealLoadNewData(msg);
                break;
            case MSG_GET_HISTORY_CONTENT:
                dealLoadHistoryData(msg);
                break;
        }
    }

    public void doLoadNewData() {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        // The progress dialog appears only for an empty list; with items already shown the load
        // runs without it.
        if (mAdapter.getCount() == 0) {
            showProdialog(null, "数据加载中,请稍后....", null);
        }
        // etime is the newest known created_time: newTime after any load, otherwise the value from
        // msgLasts.
        paramMap.put("etime", newTime == null ? msgLasts.getNewTime() : newTime);
        RequestParams reqParams = new RequestParams("http://www.school-service.example/mobile/notice_lists", paramMap);
        HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_GET_NEW_CONTENT, NoticeList.class.getName());
        HttpHelper.getInstance().httpPostTask(cb, reqParams);
    }

    private void dealLoadNewData(Message msg) {
        srl.setRefreshing(false);
        hideProdialog();
        // arg1 is -50 for a failed request and -49 for a response parsed into NoticeList; other
        // values are ignored.
        switch (msg.arg1) {
            case -50:
                showShortCenterToast("联网获取出错");
                break;
            case -49:
                if (msg.obj != null) {
                    NoticeList infoList = (NoticeList) msg.obj;
                    if (infoList.getStatus() == 0) {
                        // New items go to the end of the list, keeping the list oldest first.
                        mAdapter.addAllItem(infoList.getResult());
                        if (infoList.getResult() != null && infoList.getResult().size() > 0) {
                            if (infoList.getResult().size() > 0) {// 最新
                                // 消息

                                NoticePO mcPO = new NoticePO(getApplicationContext());
                                // Server results are saved under msgLasts.getId() so later history
                                // reads can come from the cache.
                                mcPO.saveList(
                                        msgLasts.getId(), infoList.getResult());
                                mcPO.close();
                            }
                            // The last item is taken as the newest, so newTime moves forward to it
                            // for the next etime request.
                            newTime = infoList.getResult().get(infoList.getResult().size() - 1).getCreated_time();
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showShortCenterToast(infoList.getMsg());
                    }
                }
                break;
        }
    }

    public void doLoadHistoryData() {
        // No request is made here, and no response will arrive, so the refresh spinner has to be
        // stopped in this branch.
        if (historyLastFlag) {
            srl.setRefreshing(false);
            showShortToast("没有更多历史记录了");
        } else {
            if (historyLocalFlag) {
                NoticePO mcPO = new NoticePO(getApplicationContext());
                // Reads cached notices for this entry older than the cursor; on the first call the
                // cursor falls back to msgLasts.getHistoryTime().
                List<Notice> list = mcPO.getList(msgLasts.getId(), historyTime == null ? msgLasts.getHistoryTime() : historyTime);
                mcPO.close();
                int len = list.size();
                // A page shorter than 30 means the cache is used up, so the next pull goes to the
                // server. Example: 12 cached rows are shown now, and the next pull asks the server
                // with stime set to the oldest of those 12.
                if (len < 30) {
                    historyLocalFlag = false;
                }
                if (len > 0) {
                    // Index 0 is taken as the oldest row, so it becomes the cursor for the next
                    // older page.
                    historyTime = list.get(0).getCreated_time();
                    mAdapter.addAllItemToFirst(list);
                    if (mAdapter.getCount() > 1) {
                        // Scrolls to the last row so the newest notice stays in view after the
                        // prepend.
                        ctListView.setSelection(mAdapter.getCount() - 1);
                    }
                    srl.setRefreshing(false);
                    // On the first page, newTime is seeded from the newest cached row so that
                    // onPause and doLoadNewData have a cursor.
                    if (StringUtils.isEmpty(newTime)) {// 初始化空表
                        newTime = list.get(len - 1).getCreated_time();
                    }
                    // A non-empty cache page is enough for this pull, so the server request below
                    // is skipped.
                    return;
                }
            }
            Map<String, Object> paramMap = new HashMap<String, Object>();
            // stime asks the server for notices older than the oldest known time.
            paramMap.put(
                    "stime",
                    historyTime == null ? msgLasts.getHistoryTime()
                            : historyTime);
            RequestParams reqParams = new RequestParams("http://www.school-service.example/mobile/notice_lists", paramMap);
            HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_GET_HISTORY_CONTENT, NoticeList.class.getName());
            HttpHelper.getInstance().httpPostTask(cb, reqParams);
        }
    }

    private void dealLoadHistoryData(Message msg) {
        srl.setRefreshing(false);
        hideProdialog();
        switch (msg.arg1) {
            case -50:
                showShortCenterToast("联网获取出错");
                break;
            case -49:
                if (msg.obj != null) {
                    NoticeList infoList = (NoticeList) msg.obj;
                    if (infoList.getStatus() == 0) {
                        if (infoList.getResult() != null
                                && infoList.getResult().size() > 0) {
                            NoticePO mcPO = new NoticePO(getApplicationContext());
                            // Fetched history is cached as well, so the same range is read locally
                            // next time.
                            mcPO.saveList(msgLasts.getId(), infoList.getResult());
                            mcPO.close();
                            mAdapter.addAllItemToFirst(infoList.getResult());
                            // Fewer than 30 returned means the server has no older page.
                            if (infoList.getResult().size() < 30) {
                                historyLastFlag = true;
                            }
                            historyTime = infoList.getResult().get(0).getCreated_time();
                        } else {
                            showShortCenterToast("没有更多历史记录了");
                            historyLastFlag = true;
                        }
                        System.out.println("historyTime=网络加载获取==" + historyTime);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showShortCenterToast(infoList.getMsg());
                    }
                }
                break;
        }
    }

    private void doLoadAllList() {
        // Queries by the current child's terminal id with GET and reuses MSG_GET_HISTORY_CONTENT,
        // so the reply is handled by dealLoadHistoryData.
        TerminalPart childInfo = mApplication.getCurrentUser().getCurChildInfo();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("tid", childInfo.getId());
        RequestParams reqParams = new RequestParams("http://www.school-service.example/mobile/notice_lists", paramMap);
        HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_GET_HISTORY_CONTENT, NoticeList.class.getName());
        HttpHelper.getInstance().httpGetTask(cb, reqParams);
    }

    private void dealLoadAllListRst(Message msg) {
        hideProdialog();
        switch (msg.arg1) {
            case -50:
                // On -50 the AppException carried in msg.obj shows its own toast.
                if (msg.obj != null) {
                    AppException exp = (AppException) msg.obj;
                    exp.makeToast(this);
                }
                break;
            case -49:
                if (msg.obj != null) {
                    NoticeList list = (NoticeList) msg.obj;
                    if (list.getStatus() == 0) {
                        mAdapter.addAllItem(list.getResult());
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        // The receiver is null when onCreate finished early for a missing MsgLasts, so
        // unregistering is skipped then.
        if (mMSGReceiver != null) {
            unregisterReceiver(mMSGReceiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nothing is written when no notice was loaded. Otherwise newTime is stored in the
        // application cache under "msg_newTime" and in MsgLastsPO for this user, entry id and
        // type.
        if (!StringUtils.isEmpty(newTime)) {
            MsgLastsPO mlPO = new MsgLastsPO(getApplicationContext());
            mApplication.setCacheMapValue("msg_newTime", newTime);
            mlPO.updateNewTime(uid, msgLasts.getId(), msgLasts.getType(), newTime);
            mlPO.close();
        }
    }

    public class MSGReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // running keeps a broadcast from updating the list after onDestroy; the broadcast
            // carries a serialized Notice under "Notice".
            if (intent != null && running) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Notice mc = (Notice) bundle.getSerializable("Notice");
                    if (mc != null) {
                        // A pushed notice is treated as the newest, so it moves newTime and is
                        // appended at the end.
                        newTime = mc.getCreated_time();
                        mAdapter.addItem(mc);
                    }
                }
            }

        }
    }

}
