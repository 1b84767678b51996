/*
 * Base screen for editing a weekly repeating time slot: seven weekday checkboxes, a begin time, an
 * end time and an interval in minutes. An optional "rec_data" string array pre-fills the views and
 * switches the screen into edit mode through id. onClick sends taps on the time rows to a time
 * picker and taps on the interval row to a single-choice list; each writes its choice back into
 * the text views. Subclasses read the views, post the request and route the reply through the
 * handler as MSG_ADD to dealPostDataRst, which returns the record id to the caller.
 */
package com.brabezo.eschool.logic.terminal.card;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.ResultStr;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.DatePickerDlg;
import com.brabezo.eschool.logic.common.SingleChoiceListDlg;
import com.brabezo.eschool.util.StringUtils;

/**
 * 添加按星期重复的时间段
 *
 */

public class AddWeekTimeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Checkbox n stands for digit n in the weekday string used by onCreate and getSelectWeekDay.
     */
    protected CheckBox mDay1Cb, mDay2Cb, mDay3Cb, mDay4Cb, mDay5Cb,
            mDay6Cb, mDay7Cb;
    protected LinearLayout mBeginTimeLl, mEndTimeLl, mSpaceTimeLl;
    protected TextView mBeginHourTv, mBeginMinTv, mEndHourTv, mEndMinTv, mSpaceTimeTv, mBeginTimeTitleTv;
    protected int mIntentReqCode;//请求码
    protected final int MSG_ADD = 0;
    /**
     * Empty means a new record; rec_data[0] fills it when an existing record is being edited.
     */
    protected String id = "";

    /**
     * Interval choices in minutes; index 4 preselects "30" the first time the list opens.
     */
    protected String[] mMinSelectArr = new String[]{"5", "10", "15", "20", "30", "40", "60"};
    protected int mMinSelectIndex = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_pos_report_add);
        mDay1Cb = (CheckBox) findViewById(R.id.cb_day1);
        mDay2Cb = (CheckBox) findViewById(R.id.cb_day2);
        mDay3Cb = (CheckBox) findViewById(R.id.cb_day3);
        mDay4Cb = (CheckBox) findViewById(R.id.cb_day4);
        mDay5Cb = (CheckBox) findViewById(R.id.cb_day5);
        mDay6Cb = (CheckBox) findViewById(R.id.cb_day6);
        mDay7Cb = (CheckBox) findViewById(R.id.cb_day7);
        mBeginTimeLl = (LinearLayout) findViewById(R.id.ll_begin_time);
        mBeginTimeTitleTv = (TextView) findViewById(R.id.tv_begin_time_title);
        mBeginHourTv = (TextView) findViewById(R.id.tv_bh);
        mBeginMinTv = (TextView) findViewById(R.id.tv_bm);
        mEndTimeLl = (LinearLayout) findViewById(R.id.ll_end_time);
        mEndHourTv = (TextView) findViewById(R.id.tv_eh);
        mEndMinTv = (TextView) findViewById(R.id.tv_em);
        mSpaceTimeLl = (LinearLayout) findViewById(R.id.ll_space_time);
        mSpaceTimeTv = (TextView) findViewById(R.id.tv_space_time);
        // The handler must exist before a subclass posts a request, because the HTTP callback
        // delivers its reply through it.
        createHandler();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // 请求代码
        if (bundle != null && bundle.containsKey("requestCode")) {
            mIntentReqCode = bundle.getInt("requestCode");
        }

        // Expected layout is [id, beginHour, beginMin, (endHour, endMin, (interval)), days], with
        // the days string always last. For example {"9","08","30","17","00","135"} has length 6:
        // begin 08:30, end 17:00, days 1, 3 and 5 checked. An array of 4 or fewer entries is
        // ignored entirely.
        if (bundle != null && bundle.containsKey("rec_data")) {
            String[] arr = bundle.getStringArray("rec_data");
            if (arr.length > 3) {
                id = arr[0];
                mBeginHourTv.setText(arr[1]);
                mBeginMinTv.setText(arr[2]);
                if (arr.length >= 6) {
                    mEndHourTv.setText(arr[3]);
                    mEndMinTv.setText(arr[4]);
                }
                if (arr.length == 7) {
                    mSpaceTimeTv.setText(arr[5]);
                }
                // All boxes are cleared first so only the days in the string stay checked,
                // whatever the layout's defaults are.
                mDay1Cb.setChecked(false);
                mDay2Cb.setChecked(false);
                mDay3Cb.setChecked(false);
                mDay4Cb.setChecked(false);
                mDay5Cb.setChecked(false);
                mDay6Cb.setChecked(false);
                mDay7Cb.setChecked(false);
                // 最后一项为勾选的星期，如"135"
                for (int i = 0; i < arr[arr.length - 1].length(); i++) {
                    // A non-digit character leaves j at -1 and falls to default; digits 0, 8 and 9
                    // are ignored the same way.
                    int j = -1;
                    try {
                        j = Integer.parseInt(String.valueOf(arr[arr.length - 1].charAt(i)));
                    } catch (Exception e) {
                    }
                    switch (j) {
                        case 1:
                            mDay1Cb.setChecked(true);
                            break;
                        case 2:
                            mDay2Cb.setChecked(true);
                            break;
                        case 3:
                            mDay3Cb.setChecked(true);
                            break;
                        case 4:
                            mDay4Cb.setChecked(true);
                            break;
                        case 5:
                            mDay5Cb.setChecked(true);
                            break;
                        case 6:
                            mDay6Cb.setChecked(true);
                            break;
                        case 7:
                            mDay7Cb.setChecked(true);
                            break;

                        default:
                            break;
                    }
                }

            }

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_begin_time:
            case R.id.ll_end_time:
                showTimeDatePickerDlg(view.getId());
                break;
            case R.id.ll_space_time:
                showMinListDlg();
                break;
            default:
                break;
        }
    }

    /**
     * 获取勾选的星期项
     */
    protected String getSelectWeekDay() {
        // Digits come out in ascending order, in the same format onCreate parses; for example days
        // 2 and 6 give "26", and no checked day gives "".
        String days = "";
        if (mDay1Cb.isChecked())
            days += "1";
        if (mDay2Cb.isChecked())
            days += "2";
        if (mDay3Cb.isChecked())
            days += "3";
        if (mDay4Cb.isChecked())
            days += "4";
        if (mDay5Cb.isChecked())
            days += "5";
        if (mDay6Cb.isChecked())
            days += "6";
        if (mDay7Cb.isChecked())
            days += "7";
        return days;
    }

    /**
     * 时间选择器
     */
    public void showTimeDatePickerDlg(final int viewId) {
        // 当前显示的时分
        String time = null;
        // The picker opens on the currently shown "hour:minute"; for any other view id, time stays
        // null.
        switch (viewId) {
            case R.id.ll_begin_time:
                time = mBeginHourTv.getText().toString() + ":" + mBeginMinTv.getText().toString();
                break;
            case R.id.ll_end_time:
                time = mEndHourTv.getText().toString() + ":" + mEndMinTv.getText().toString();
                break;
            default:
                break;
        }
        DatePickerDlg dlg = new DatePickerDlg.Builder(this)
                .setShowMode(2)
                .setTitle("选择时间")
                .setYesButton("确定", new DatePickerDlg.DatPickerListener() {
                    public void onSelected(DialogInterface dialog, String date) {
                        dialog.dismiss();

                        // The chosen value is split on ':' into hour (arr[0]) and minute (arr[1]).
                        String[] arr = StringUtils.trimNull(date).split(":");
                        switch (viewId) {
                            case R.id.ll_begin_time:
                                mBeginHourTv.setText(arr[0]);
                                mBeginMinTv.setText(arr[1]);
                                break;
                            case R.id.ll_end_time:
                                mEndHourTv.setText(arr[0]);
                                mEndMinTv.setText(arr[1]);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .setSelectDataTime(time)
                .create();
        dlg.show();
    }

    private void showMinListDlg() {
        SingleChoiceListDlg dlg = new SingleChoiceListDlg.Builder(this)
                .setTitle("间隔时间(分钟)")
                .setSingleChoiceItems(mMinSelectArr,
                        mMinSelectIndex,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dlg, int position) {
                                // The index is stored so the list preselects the last choice when
                                // it is reopened.
                                mMinSelectIndex = position;
                                mSpaceTimeTv.setText(mMinSelectArr[position]);
                                dlg.dismiss();
                            }
                        })
                .create();
        dlg.show();
    }

    /**
     * Returns the index of the matching interval string and falls back to 0 when there is no match
     * or the text is empty. For example, "15" gives 2 and "25" gives 0.
     */
    protected int getMinSpaceIndex(String time) {
        if (!StringUtils.isEmpty(time)) {
            for (int i = 0; i < mMinSelectArr.length; i++) {
                if (time.equals(mMinSelectArr[i]))
                    return i;
            }
            return 0;
        }
        return 0;
    }

    @Override
    public void dealHandlerMsg(Message msg) {
        switch (msg.what) {
            case MSG_ADD:
                dealPostDataRst(msg);
                break;

            default:
                break;
        }
    }

    public void dealPostDataRst(Message msg) {
        // Hides the progress dialog that the subclass showed before posting.
        hideProdialog();
        switch (msg.arg1) {
            case -50://失败
                if (msg.obj != null) {
                    // On failure the handler message carries an AppException; on success it
                    // carries a ResultStr.
                    AppException exp = (AppException) msg.obj;
                    exp.makeToast(this);
                }
                break;
            case -49://成功
                if (msg.obj != null) {
                    ResultStr info = (ResultStr) msg.obj;
                    // Only status 0 closes the screen; any other status shows the server's message
                    // and keeps the user's input.
                    if (info.getStatus() == 0) {
                        AppContext.getInstance().setBadge(1);
                        Intent it = new Intent();
                        // Editing returns the existing id; adding returns the server's result
                        // field as the new id.
                        if (!TextUtils.isEmpty(id)) {
                            it.putExtra("id", id);
                            showShortToast("编辑成功");
                        } else {
                            it.putExtra("id", info.getResult());
                            showShortToast("添加成功");
                        }

                        setResult(RESULT_OK, it);
                        finishSelf();

                    } else
                        showShortToast(info.getMsg());
                }
                break;

            default:
                break;
        }
    }
}
