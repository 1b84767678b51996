/*
 * Generic input screen with up to three labelled text fields, each configured by the caller
 * through intent extras. The title and the explanatory text come from the extras, and fields 2 and
 * 3 are shown only when their label key is present. On submit, every configured field is
 * validated. If all pass, the texts of all three fields go back under the same KEY_INPUTn keys
 * with RESULT_OK. A field whose type is missing or plain text only has to be non-empty; any other
 * type gets a number check that depends on the screen title.
 */
package com.brabezo.eschool.logic.terminal.card;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.util.StringUtils;

/**
 * 通用添加
 */

public class AddPhoneNumActivity extends BaseActivity {

    /**
     * The caller and the result share these keys: a KEY_INPUTn value is the field's label, and a
     * KEY_INPUTn_TYPE value is an android.text.InputType int.
     */
    public static final String KEY_TITLE = "KEY_TITLE";// 标题
    public static final String KEY_EX_TEXT = "KEY_EX_TEXT";//解释性文本
    // 第一个输入对象
    public static final String KEY_INPUT1 = "KEY_INPUT1";
    public static final String KEY_INPUT1_TYPE = "KEY_INPUT1_TYPE";
    // 第二个输入对象
    public static final String KEY_INPUT2 = "KEY_INPUT2";
    public static final String KEY_INPUT2_TYPE = "KEY_INPUT2_TYPE";
    // 第三个输入对象
    public static final String KEY_INPUT3 = "KEY_INPUT3";
    public static final String KEY_INPUT3_TYPE = "KEY_INPUT3_TYPE";
    private ImageView mCloseIv;
    private Button mSubmitBtn;
    private EditText mEditText1, mEditText2, mEditText3;
    /**
     * Launch extras are kept so checkPostData can see at click time which fields were configured
     * and with what type.
     */
    private Bundle bundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_edittext);
        mCloseIv = (ImageView) findViewById(R.id.iv_topbar_close);
        mSubmitBtn = (Button) findViewById(R.id.btn_yes);
        mEditText1 = (EditText) findViewById(R.id.pop_edittext1);
        mEditText2 = (EditText) findViewById(R.id.pop_edittext2);
        mEditText3 = (EditText) findViewById(R.id.pop_edittext3);
        // The listeners only read bundle when clicked, so wiring them before the extras are read
        // is fine.
        initBodyView();

        Intent intent = getIntent();
        bundle = intent.getExtras();
        if (bundle != null) {
            TextView exTextTv = (TextView) findViewById(R.id.tv_explain_text);
            TextView title = (TextView) findViewById(R.id.tv_pathName);
            title.setText(bundle.getString(KEY_TITLE));
            exTextTv.setText(bundle.getString(KEY_EX_TEXT));

            if (bundle.containsKey(KEY_INPUT1)) {
                TextView titleTv = (TextView) findViewById(R.id.pop_edittext_name1);
                titleTv.setText(bundle.getString(KEY_INPUT1));
                // Without a type extra the field keeps its layout input type, while validation
                // treats it as plain text.
                if (bundle.containsKey(KEY_INPUT1_TYPE))
                    mEditText1.setInputType(bundle.getInt(KEY_INPUT1_TYPE, InputType.TYPE_CLASS_TEXT));
            }

            if (bundle.containsKey(KEY_INPUT2)) {
                findViewById(R.id.pop_edittext_ll2).setVisibility(View.VISIBLE);
                TextView titleTv = (TextView) findViewById(R.id.pop_edittext_name2);
                titleTv.setText(bundle.getString(KEY_INPUT2));
                if (bundle.containsKey(KEY_INPUT2_TYPE))
                    mEditText2.setInputType(bundle.getInt(KEY_INPUT2_TYPE, InputType.TYPE_CLASS_TEXT));
            }

            if (bundle.containsKey(KEY_INPUT3)) {
                findViewById(R.id.pop_edittext_ll3).setVisibility(View.VISIBLE);
                TextView titleTv = (TextView) findViewById(R.id.pop_edittext_name3);
                titleTv.setText(bundle.getString(KEY_INPUT3));
                if (bundle.containsKey(KEY_INPUT3_TYPE))
                    mEditText3.setInputType(bundle.getInt(KEY_INPUT3_TYPE, InputType.TYPE_CLASS_TEXT));
            }
        }
    }

    private void initBodyView() {
        mCloseIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finishSelf();
            }
        });
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // All three texts are returned even for fields that were never configured.
                if (checkPostData()) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_INPUT1, mEditText1.getText().toString());
                    bundle.putString(KEY_INPUT2, mEditText2.getText().toString());
                    bundle.putString(KEY_INPUT3, mEditText3.getText().toString());
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finishSelf();
                }
            }
        });
    }

    private boolean checkPostData() {
        // Starts false when no KEY_INPUTn key exists, so a screen with no configured field can
        // never submit.
        boolean resultBoolean = bundle.containsKey(KEY_INPUT1) || bundle.containsKey(KEY_INPUT2) || bundle.containsKey(KEY_INPUT3);
        //手机号码
        if (bundle.containsKey(KEY_INPUT1))
            resultBoolean &= checkPostData(mEditText1, bundle.getInt(KEY_INPUT1_TYPE, InputType.TYPE_CLASS_TEXT) == InputType.TYPE_CLASS_TEXT);
        // &= always evaluates its right side, so every configured field is checked and each
        // failing one gets its own error marker. For example, with field 1 empty and field 2
        // wrong, both are flagged and the result is false.
        if (bundle.containsKey(KEY_INPUT2))
            resultBoolean &= checkPostData(mEditText2, bundle.getInt(KEY_INPUT2_TYPE, InputType.TYPE_CLASS_TEXT) == InputType.TYPE_CLASS_TEXT);
        if (bundle.containsKey(KEY_INPUT3))
            resultBoolean &= checkPostData(mEditText3, bundle.getInt(KEY_INPUT3_TYPE, InputType.TYPE_CLASS_TEXT) == InputType.TYPE_CLASS_TEXT);
        return resultBoolean;
    }

    /**
     * isPlainText is true for the plain-text type, which only needs non-empty text. Otherwise
     * the screen title picks the check: "添加终端" runs isTerminalNumberValid on the text, and any other
     * title checks only the length with isPhoneLen.
     */
    private boolean checkPostData(EditText edit, boolean isPlainText) {
        boolean resultBoolean = false;
        //手机号码
        int phoneLen = edit.getText().toString().length();
        // Emptiness is checked first for every type, so an empty field fails before any number
        // check runs.
        if (StringUtils.isEmpty(edit.getText().toString()))
            edit.setError("不能为空");
        else {
            if (isPlainText)//普通文本，不做号码校验
                resultBoolean = true;
            else {//检查号码格式或长度
                // The match is on the exact title string the caller passed, so a caller that
                // changes that title also changes which check runs.
                if (bundle.getString(KEY_TITLE).equals("添加终端")) {
                    resultBoolean = StringUtils.isTerminalNumberValid(edit.getText().toString());
                    if (!resultBoolean) {
                        edit.setError("请输入正确的号码");
                        // The toast fires once per failing field, so two bad fields show it twice.
                        showShortToast("有错误，请检查后再提交");
                    } else
                        resultBoolean = true;
                } else {
                    resultBoolean = StringUtils.isPhoneLen(phoneLen);
                    if (!resultBoolean) {
                        edit.setError("请输入正确的号码");
                        showShortToast("有错误，请检查后再提交");
                    } else
                        resultBoolean = true;
                }
            }
        }
        return resultBoolean;
    }
}
