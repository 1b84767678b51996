/*
 * Shows and edits the allowed-caller number list for the current watch. onCreate builds an empty
 * adapter and immediately requests the list. The top bar's add button, a row's checkbox and a
 * long-press delete each send their own HTTP request. Every request posts its reply to mHandler
 * under its own what code, and dealHandlerMsg routes it to the matching deal...Rst method, which
 * always hides the progress dialog first. Replies are tied back to their request through fields
 * set before sending: addNum for an add, mDelPosition for a delete and mbuttonView for a status
 * change. So each of these expects only one request of its kind pending at a time.
 */
package com.brabezo.eschool.logic.terminal.card;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.ResultStr;
import com.brabezo.eschool.bean.terminal.TerminalPart;
import com.brabezo.eschool.bean.terminal.card.CardContact;
import com.brabezo.eschool.bean.terminal.card.CardContactList;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.base.BaseListAdapter;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.logic.common.widget.ListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 手表 - 允许来电
 */
public class CardCallAllowListActivity extends BaseActivity
{
    // 定义Handler消息标志
    private final int MSG_LOAD_ALLOW_DATA = 0;
    private final int MSG_ADD_ALLOW_NUM = 1;
    private final int MSG_DEL_ALLOW_NUM = 2;
    private final int MSG_STATUS_ALLOW = 3;
    /**
     * Request code for startActivityForResult. It has the same value as MSG_ADD_ALLOW_NUM, but the
     * two never meet: one is matched in onActivityResult and the other in dealHandlerMsg.
     */
    private final int INTENT_ADD_PHONE = 1;
    
    private ListView listView;              // 列表对象
    private CardCallAllowListAdapter lvAdapter; // 列表数据提供者

    private String addNum;                  // 添加的号码
    /**
     * Row index captured by doDelAllowNum; dealDelAllowNumRst removes this row once the server
     * confirms.
     */
    private int mDelPosition;
    /**
     * Number returned by the add screen; it is set to empty after a successful add.
     */
    private String tempPhoneNum;
    private TextView callAllowText;
    /**
     * Set just before code flips a checkbox back after a failed status change. The listener
     * callback that this flip triggers then returns early instead of sending another request, and
     * the callback clears the flag again.
     */
    private boolean isRevertingCheck;
    /**
     * Checkbox from the latest toggle, kept so the status reply can flip it back; a second toggle
     * before the first reply arrives replaces it.
     */
    private CompoundButton mbuttonView;
    
    /*** 构造函数 */
    public CardCallAllowListActivity()
    {
        isRevertingCheck = false;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_call_allow_list);
        listView = (ListView) findViewById(R.id.listView);
        callAllowText = (TextView) findViewById(R.id.call_allow_text);
        // The adapter starts empty; rows appear only when dealLoadAllowDataRst hands it the server
        // list.
        lvAdapter = new CardCallAllowListAdapter(this, new ArrayList<CardContact>());
        listView.setAdapter(lvAdapter);
        // createHandler has to run before any request, because every HttpDataCallback is given
        // mHandler.
        createHandler();
        initHeadView();
        initBodyView();
        
        doLoadAllowData();
        
    }

    /*** 初始化页头视图 */
    private void initHeadView()
    {
        mTopBar = new TopBar(this);
        mTopBar.setPathName("允许来电");        
        mTopBar.setAddClickListenter(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddNumDlg();
            }
        });
    }

    /*** 初始化主体View */
    private void initBodyView()
    {
        lvAdapter.setMyOnCheckedChangeListener(new BaseListAdapter.MyOnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int position) {
                // 由代码回滚勾选状态时触发的回调不再提交
                if (isRevertingCheck) {
                    isRevertingCheck = false;
                    return;
                }
                mbuttonView = buttonView;
                CardContact info = lvAdapter.getItem(position);
                showProdialog(null, "处理中,请稍后....", null);
                Map<String, Object> map = new HashMap<String, Object>();
                // This request takes the tid from getNowTid, while load, add and delete read it
                // from the current child's info.
                map.put("tid", mApplication.getNowTid());
                map.put("id", info.getId());
                // Example: unchecking a row sends status "0" for that row's id. If the reply
                // fails, dealStatusAllowNumRst rechecks this same button.
                map.put("status", isChecked ? "1" : "0");
                RequestParams reqParams = new RequestParams("http://api.watch-service.example/mobile/dails_edit", map);
                HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_STATUS_ALLOW, ResultStr.class.getName());
                HttpHelper.getInstance().httpGetTask(cb, reqParams);
            }
        });
        
        // Long-press opens a one-item menu whose only entry deletes the pressed row; returning
        // true consumes the long-press.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,long id) { 
                AlertDialog.Builder builder = new AlertDialog.Builder(CardCallAllowListActivity.this);
                builder.setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {                    
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        doDelAllowNum(position);
                    }
                }).show();
                return true;
            }
        });
    }
    
    /**
     * Reload hook for list widgets: the paging arguments are ignored and the whole list is fetched
     * again.
     */
    public ListViewListener lvListener = new ListViewListener() {
        @Override
        public void onLoadData(int pageSize, int pageNum) {
            doLoadAllowData();
        }
        @Override
        public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
        }
    };

    /*** 处理状态修改返回消息 */
    public void dealStatusAllowNumRst(Message msg)
    {
        hideProdialog();
        // As in every handler here, -50 brings an AppException in msg.obj and -49 a parsed result
        // object.
        switch (msg.arg1)
        {
            case -50:
                if (msg.obj != null)
                {
                    AppException exp = (AppException) msg.obj;
                    exp.makeToast(this);
                    isRevertingCheck = true;
                    // Flips the box back to its state before the toggle; since isRevertingCheck is
                    // set, the callback this fires returns without a request.
                    mbuttonView.setChecked(!mbuttonView.isChecked() ? true : false);
                }
                break;

            case -49:
                if (msg.obj != null) {
                    ResultStr rst = (ResultStr) msg.obj;
                    if (rst.getStatus() == 0) {
                        AppContext.getInstance().setBadge(1);
                        showShortToast("修改成功");
                    } else {
                        showShortToast("修改失败");
                        isRevertingCheck = true;
                        // Same flip-back as the error branch, here for a reply whose status is
                        // non-zero.
                        mbuttonView.setChecked(!mbuttonView.isChecked() ? true : false);
                    }
                }
                break;
                
            default:
                break;
        }
    }
    
    @Override
    public void dealHandlerMsg(Message msg)
    {
        switch (msg.what)
        {
            case MSG_LOAD_ALLOW_DATA:
                dealLoadAllowDataRst(msg);
                break;
            case MSG_ADD_ALLOW_NUM:
                dealAddAllowNumRst(msg);
                break;
            case MSG_DEL_ALLOW_NUM:
                dealDelAllowNumRst(msg);
                break;
            case MSG_STATUS_ALLOW:
                dealStatusAllowNumRst(msg);
                break;
                
            default:
                break;
        }
    }

    /********
     * 加载请求/处理数据
     */
    /*** 加载允许来电数据 */
    @SuppressWarnings("rawtypes")
    public void doLoadAllowData()
    {
        // Only this request gives the progress dialog a cancel message; add, delete and status
        // pass null.
        showProdialog(null, "数据加载中,请稍后....", getPDCancelMsg());

        TerminalPart sc = mApplication.getCurrentUser().getCurChildInfo();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("tid", sc.getId());
        RequestParams reqParams = new RequestParams("http://api.watch-service.example/mobile/dails_lists", paramMap);
        HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_LOAD_ALLOW_DATA, CardContactList.class.getName());
        HttpHelper.getInstance().httpGetTask(cb, reqParams);
    }

    /*** 处理加载的数据 */
    @SuppressWarnings("rawtypes")
    private void dealLoadAllowDataRst(Message msg)
    {
        hideProdialog();
        switch (msg.arg1)
        {
            case -50:
                if (msg.obj != null)
                {
                    AppException exp = (AppException) msg.obj;
                    // The top bar receives the exception together with this loader's name,
                    // doLoadAllowData, as a string.
                    mTopBar.doErrReload(exp, "doLoadAllowData");
                }
                break;
                
            case -49:
                if (msg.obj == null)
                    break;
                CardContactList cList = (CardContactList) msg.obj;
                if (cList.getStatus() == 0)
                {
                    // An empty or missing list only shows the placeholder text; the adapter keeps
                    // whatever rows it already held.
                    if (cList.getResult() == null || cList.getResult().size() == 0)
                        callAllowText.setVisibility(View.VISIBLE);
                    else {
                        callAllowText.setVisibility(View.GONE);
                        lvAdapter.setAllItem(cList.getResult());
                    }
                        
                }
                else
                {
                    // A non-zero status shows the toast and then closes the whole screen.
                    showLongToast("获取出错！");
                    finish();
                }
                break;
                
            default:
                break;
        }
    }

    /*** 执行添加允许来电 */
    @SuppressWarnings("rawtypes")
    private void doAddAllowNum(String num)
    {
        // Kept because the add reply carries only a ResultStr; the new row is built from its
        // result plus this number.
        addNum = num;
        showProdialog(null, "处理中,请稍后....", null);

        TerminalPart sc = mApplication.getCurrentUser().getCurChildInfo();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("tid", sc.getId());
        paramMap.put("number", num);
        paramMap.put("sms_ed", 1);
        RequestParams reqParams = new RequestParams("http://api.watch-service.example/mobile/dails_add", paramMap);
        HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_ADD_ALLOW_NUM, ResultStr.class.getName());
        HttpHelper.getInstance().httpPostTask(cb, reqParams);
    }

    /*** 处理添加允许来电返回消息 */
    private void dealAddAllowNumRst(Message msg)
    {
        hideProdialog();
        switch (msg.arg1)
        {
            case -50:
                if (msg.obj != null)
                {
                    AppException exp = (AppException) msg.obj;
                    exp.makeToast(this);
                }
                break;
                
            case -49:
                if (msg.obj == null)
                    break;
                ResultStr rst = (ResultStr) msg.obj;
                // A non-zero status just ends with the dialog hidden, with no message shown.
                if (rst.getStatus() == 0)
                {
                    // Hides the empty-list placeholder, since the list now has at least one row.
                    callAllowText.setVisibility(View.GONE);
                    AppContext.getInstance().setBadge(1);
                    tempPhoneNum = "";
                    showShortToast("添加号码成功");
                    // The row is appended locally instead of reloading the list from the server.
                    CardContact ccInfo = new CardContact(rst.getResult(), addNum);
                    lvAdapter.addItem(ccInfo);
                }
                break;
                
            default:
                break;
        }
    }

    /*** 执行删除允许来电 */
    public void doDelAllowNum(int position)
    {
        showProdialog(null, "处理中,请稍后....", null);
        // Saved before sending so the reply knows which row to drop. Removal goes by this index,
        // so the row order must stay the same while the request is pending.
        this.mDelPosition = position;
        TerminalPart sc = mApplication.getCurrentUser().getCurChildInfo();
        CardContact cc = lvAdapter.getItem(position);
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("tid", sc.getId());
        paramMap.put("id", cc.getId());
        paramMap.put("sms_ed", 1);
        @SuppressWarnings("rawtypes")
        RequestParams reqParams = new RequestParams("http://api.watch-service.example/mobile/dails_del", paramMap);
        HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_DEL_ALLOW_NUM, ResultStr.class.getName());
        HttpHelper.getInstance().httpPostTask(cb, reqParams);
    }

    /*** 处理删除允许来电返回消息 */
    private void dealDelAllowNumRst(Message msg)
    {
        hideProdialog();
        switch (msg.arg1)
        {
            case -50:
                if (msg.obj != null)
                {
                    AppException exp = (AppException) msg.obj;
                    exp.makeToast(this);
                }
                break;
                
            case -49:
                if (msg.obj == null)
                    break;
                ResultStr rst = (ResultStr) msg.obj;
                if (rst.getStatus() == 0)
                {
                    AppContext.getInstance().setBadge(1);
                    showShortToast("删除号码成功");
                    lvAdapter.removeItem(mDelPosition);
                }
                break;
                
            default:
                break;
        }
    }
    
    /*** 显示添加号码对话框 */
    private void showAddNumDlg()
    {
        Intent intent = new Intent();
        intent.setClass(this, AddPhoneNumActivity.class);
        Bundle bundle = new Bundle();
        // Extras for AddPhoneNumActivity: title, input label, numeric input type and explanatory
        // text. The entered number comes back under KEY_INPUT1.
        bundle.putString("KEY_TITLE", "添加允许来电号码");
        bundle.putString("KEY_INPUT1", "允许来电号：");
        bundle.putInt("KEY_INPUT1_TYPE", InputType.TYPE_CLASS_NUMBER);
        bundle.putString("KEY_EX_TEXT", getString(R.string.text_card_call_allow));
        intent.putExtras(bundle);
        this.startActivityForResult(intent, INTENT_ADD_PHONE);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode)
        {
            case INTENT_ADD_PHONE:
                // Only a returned intent carrying extras decides whether an add is sent;
                // resultCode is not checked.
                if (intent == null)
                    break;
                Bundle bundle = intent.getExtras();
                if (bundle == null)
                    break;
                tempPhoneNum = bundle.getString("KEY_INPUT1");
                doAddAllowNum(tempPhoneNum);
                break;
                
            default:
                break;
        }
    }

}
