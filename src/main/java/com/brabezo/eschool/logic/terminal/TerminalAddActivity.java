/*
 * Collects a new terminal's number, MEID and type, validates them, and hands them back to the
 * calling activity as result extras; it makes no network request. The spinner position stored in
 * type decides both whether an MEID is required and which type code is returned.
 */
package com.brabezo.eschool.logic.terminal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.util.StringUtils;

/**
 * 添加新终端
 *
 */
public class TerminalAddActivity extends BaseActivity {
	
	/**
	 * Extra keys the caller reads from the result intent.
	 */
	public static final String KEY_NUM = "KEY_NUM";
	public static final String KEY_MEID = "KEY_MEID";
	public static final String KEY_TYPE = "KEY_TYPE";
	
	private ImageView mCloseIv;
	
	private EditText mPhoneNumEt;
	private EditText mMeidEt;
	
	private Button mSubmitBtn;

	private Spinner mSpinner;

	/**
	 * Spinner position, used before any selection event arrives; position 2 is the only one that
	 * requires an MEID.
	 */
	private int type = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cterminal_add);
		// find view
		findView();
		// set view
		setView();
	}

	private void findView() {
		((TextView)findViewById(R.id.tv_pathName)).setText("添加终端");
		mCloseIv = (ImageView) findViewById(R.id.iv_topbar_close);
		mSubmitBtn = (Button) findViewById(R.id.btn_yes);
		mPhoneNumEt = (EditText) findViewById(R.id.et_phone);
		mMeidEt = (EditText) findViewById(R.id.et_meid);
		mSpinner = (Spinner) findViewById(R.id.sp_type);
	}
	
	private void setView() {
		
		mCloseIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TerminalAddActivity.this.finish();
			}
		});
		
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Values are returned as entered; validation only gates whether the result is set.
				if (checkPostData()) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString(KEY_NUM, mPhoneNumEt.getText().toString());
					bundle.putString(KEY_MEID, mMeidEt.getText().toString());
					// 第三项对应类型 "4"，其余为位置 + 1
					bundle.putString(KEY_TYPE, type == 2 ? "4" : (type + 1) + "");
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Leaving position 2 makes the MEID optional and clears stale errors on both
				// fields.
				type = i;
				if (type == 2)  {
					mMeidEt.setHint("必填");
				} else {
					mMeidEt.setHint("选填");
					mMeidEt.setError(null);
					mPhoneNumEt.setError(null);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
	}
	
	/**
	 * 验证提交数据
	 * @return
	 */
	private boolean checkPostData() {
		// Every check runs without stopping early, so all field errors show at once. The number
		// must be non-empty and pass isTerminalNumberValid. At position 2 the MEID must be
		// non-empty and at least 10 characters, so a 9-character MEID is rejected.
		boolean isValidate = true;
		if (StringUtils.isEmpty(mPhoneNumEt.getText().toString())) {
			mPhoneNumEt.setError("号码不能为空");
			isValidate = false;
		} else {
			if (!StringUtils.isTerminalNumberValid(mPhoneNumEt.getText().toString())) {
				mPhoneNumEt.setError("请输入正确的号码");
				isValidate = false;
			}
		}


		if (type == 2) {
			if (StringUtils.isEmpty(mMeidEt.getText().toString())) {
				mMeidEt.setError("meid不能为空");
				isValidate = false;
			} else {
				if (mMeidEt.getText().toString().length()<10) {
					mMeidEt.setError("请输入正确的meid码");
					isValidate = false;
				}
			}
		}
		
		if (!isValidate) {
			showShortToast("有错误，请检查后再提交");
		}
		
		return isValidate;
	}
	
}
