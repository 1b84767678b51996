/*
 * Shows the current terminal's alarms in a list and lets the user add, edit, delete and switch
 * each one on or off, sending every change to the server. Each request goes through HttpHelper
 * with an HttpDataCallback bound to mHandler and a message code. The response comes back as a
 * message that dealHandlerMsg routes by that code to a result method, which hides the progress
 * dialog and updates the adapter. Checkbox toggles are sent at once and flipped back on screen if
 * the server rejects them. The add and edit screens trigger a full reload when they return
 * RESULT_OK.
 */
package com.brabezo.eschool.logic.terminal.card;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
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
import com.brabezo.eschool.bean.terminal.card.CardAlarm;
import com.brabezo.eschool.bean.terminal.card.CardAlarmList;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.base.BaseListAdapter;
import com.brabezo.eschool.logic.common.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 闹钟列表
 */
public class CardAlarmListActivity extends BaseActivity {

    private ListView listView;
    /**
     * Shown only when the loaded list is empty, and hidden otherwise.
     */
    private TextView alarmText;

    private CardAlarmListAdapter lvAdapter;

    /** Set before a programmatic revert of a checkbox so the resulting callback is ignored. */
    private boolean isRevertingCheck;
    /**
     * Row index captured when a delete is requested, so the matching row can be removed once the
     * reply arrives.
     */
    private int mDelPosition;
    /**
     * Checkbox whose toggle is waiting for a server reply; it is flipped back if the change fails.
     */
    private CompoundButton mbuttonView;

    /**
     * Message codes handed to HttpDataCallback; dealHandlerMsg switches on the same values to pick
     * the result handler.
     */
    private final int MSG_LOAD_ALARM_DATA = 0;
    private final int MSG_DEL_ALARM = 2;
    private final int MSG_STATUS_ALARM = 3;

    /**
     * Request code used for both the add and the edit screen, so either one returning RESULT_OK
     * reloads the list.
     */
    private final int INTENT_ADD = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_alarm_list);
        
        listView = (ListView) findViewById(R.id.listView);
        alarmText = (TextView) findViewById(R.id.alarm_text);
        lvAdapter = new CardAlarmListAdapter(this, new ArrayList<CardAlarm>());
        listView.setAdapter(lvAdapter);

        // The handler must exist before doLoadAlarmData, because the callback is built around
        // mHandler; the adapter must be set before init registers its checkbox listener on it.
        createHandler();
        initHeadView();
        init();
        doLoadAlarmData();
    }

    private void initHeadView() {
        mTopBar = new TopBar(this);
        mTopBar.setPathName("闹钟");
        mTopBar.setAddClickListenter(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(CardAlarmListActivity.this, CardAlarmAddActivity.class);
                Bundle bundle = new Bundle();
                // The add flow passes only this request code, while the edit flow passes a title
                // and the alarm's fields instead.
                bundle.putInt("requestCode", INTENT_ADD);
                intent.putExtras(bundle);
                startActivityForResult(intent, INTENT_ADD);
            }
        });
    }

    private void init() {
        lvAdapter.setMyOnCheckedChangeListener(new BaseListAdapter.MyOnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int position) {
                // The flag is consumed here so that exactly one callback, the one caused by the
                // programmatic revert, is skipped and no second request is sent.
                if (isRevertingCheck) {
                    isRevertingCheck = false;
                } else {
                    // Kept so dealStatusAlarm can undo this toggle if the request fails.
                    mbuttonView = buttonView;
                    CardAlarm info = lvAdapter.getItem(position);
                    showProdialog(null, "处理中,请稍后....", null);

                    Map<String, Object> map = new HashMap<>();
                    // The terminal id here comes from getNowTid, whereas loading and deleting take
                    // it from the current child's TerminalPart.
                    map.put("tid", mApplication.getNowTid());
                    map.put("id", info.getId());
                    // The checked state is sent as "1" or "0", the same values the adapter reads
                    // from getStatus to draw the checkbox.
                    map.put("status", (isChecked ? "1" : "0"));
                    RequestParams reqParams = new RequestParams("http://www.service.example/mobile/alarm_edit", map);
                    HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_STATUS_ALARM,
                            ResultStr.class.getName());
                    HttpHelper.getInstance().httpGetTask(cb, reqParams);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CardAlarm info = lvAdapter.getItem(position);
                Intent intent = new Intent(CardAlarmListActivity.this, CardAlarmAddActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "编辑闹钟");
                // The array order is id, hour, minute, week, so the receiving screen must read it
                // by index in that order.
                bundle.putStringArray("rec_data",
                        new String[] { info.getId(), info.getH(), info.getM(), info.getWeek() });
                intent.putExtras(bundle);
                startActivityForResult(intent, INTENT_ADD);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                    long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CardAlarmListActivity.this);
                String[] items = new String[] { "删除" };
                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doDelAlarm(position);
                    }
                }).show();
                // Returning true consumes the long press, so the item click (edit) does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    public void dealHandlerMsg(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_ALARM_DATA:
                dealLoadAlarmDataRst(msg);
                break;
            case MSG_DEL_ALARM:
                dealDelAlarmRst(msg);
                break;
            case MSG_STATUS_ALARM:
                dealStatusAlarm(msg);
            default:
                break;
        }
    }

    public void doLoadAlarmData() {
        showProdialog(null, "数据加载中,请稍后....", getPDCancelMsg());
        // The terminal id is read from the current user's selected child on every load, so a
        // reload picks up any change of selection.
        TerminalPart sc = mApplication.getCurrentUser().getCurChildInfo();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("tid", sc.getId());
        RequestParams reqParams = new RequestParams("http://www.service.example/mobile/alarm_lists", paramMap);
        HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_LOAD_ALARM_DATA,
                CardAlarmList.class.getName());
        HttpHelper.getInstance().httpGetTask(cb, reqParams);
    }

    private void dealLoadAlarmDataRst(Message msg) {
        hideProdialog();
        switch (msg.arg1) {
            case -50:
                if (msg.obj != null) {
                    AppException exp = (AppException) msg.obj;
                    // Hands the exception and the name of this loading method to the top bar for
                    // its error and reload handling.
                    mTopBar.doErrReload(exp, "doLoadAlarmData");
                }
                break;
            case -49:
                if (msg.obj != null) {
                    CardAlarmList cList = (CardAlarmList) msg.obj;
                    // A status of 0 is the only one treated as success; any other status shows a
                    // toast and closes the screen.
                    if (cList.getStatus() == 0) {
                        if (cList.getResult() == null || cList.getResult().size() == 0) {
                            alarmText.setVisibility(View.VISIBLE);
                            // Clears any rows from an earlier load, so deleted alarms do not
                            // linger after a reload that returns nothing.
                            lvAdapter.removeAllItem();
                        } else {
                            alarmText.setVisibility(View.GONE);
                            lvAdapter.setAllItem(cList.getResult());
                        }
                    } else {
                        showLongToast("获取出错！");
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    public void doDelAlarm(int position) {
        showProdialog(null, "处理中,请稍后....", null);
        // Only one delete is tracked at a time, so a second delete before the first reply
        // overwrites this position.
        mDelPosition = position;
        TerminalPart sc = mApplication.getCurrentUser().getCurChildInfo();
        CardAlarm info = lvAdapter.getItem(position);
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("tid", sc.getId());
        paramMap.put("id", info.getId());
        paramMap.put("sms_ed", 1);
        RequestParams reqParams = new RequestParams("http://www.service.example/mobile/alarm_del", paramMap);
        HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_DEL_ALARM,
                ResultStr.class.getName());
        // Deleting uses a POST, while loading and toggling use GET.
        HttpHelper.getInstance().httpPostTask(cb, reqParams);
    }

    private void dealDelAlarmRst(Message msg) {
        hideProdialog();
        switch (msg.arg1) {
            case -50:
                if (msg.obj != null) {
                    AppException exp = (AppException) msg.obj;
                    exp.makeToast(this);
                }
                break;
            case -49:
                if (msg.obj != null) {
                    ResultStr rst = (ResultStr) msg.obj;
                    if (rst.getStatus() == 0) {
                        AppContext.getInstance().setBadge(1);
                        showShortToast("删除成功");
                        // The row is removed locally at the stored position and the list is not
                        // reloaded.
                        lvAdapter.removeItem(mDelPosition);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void dealStatusAlarm(Message msg) {
        hideProdialog();
        switch (msg.arg1) {
            case -50:
                if (msg.obj != null) {
                    AppException exp = (AppException) msg.obj;
                    exp.makeToast(this);
                    // The flag must be set before setChecked, because setChecked fires the row
                    // listener straight away and that listener checks the flag.
                    isRevertingCheck = true;
                    // The ternary just negates the current state. For example, if the user checked
                    // the box, it becomes unchecked again and the local view matches the server.
                    mbuttonView.setChecked(!mbuttonView.isChecked() ? true : false);
                }
                break;
            case -49:
                if (msg.obj != null) {
                    ResultStr rst = (ResultStr) msg.obj;
                    if (rst.getStatus() == 0) {
                        showShortToast("修改成功");
                        AppContext.getInstance().setBadge(1);
                    } else {
                        showShortToast("修改失败");
                        // The same revert is applied when the server answers with a non-zero
                        // status, not only when the request fails.
                        isRevertingCheck = true;
                        mbuttonView.setChecked(!mbuttonView.isChecked() ? true : false);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case INTENT_ADD:
                // A cancelled or failed add or edit leaves the list as it is.
                if (resultCode == RESULT_OK) {
                    doLoadAlarmData();
                }
                break;
            default:
                break;
        }
    }
}
