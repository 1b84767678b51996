/*
 * Dialog assembled by its Builder. The setters store text and listeners in package-private fields,
 * and create() calls build to inflate the layout and apply them, so every setter must run before
 * create(). ConfireDlg2 reuses the same fields and build with a different layout.
 */
package com.brabezo.eschool.logic.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brabezo.eanxin.R;

/**
 * 确认对话框: 标题, 内容, 确定/取消按钮. 未设置的按钮不显示; 点按钮先调监听再关闭对话框.
 */
public class ConfireDlg extends Dialog implements View.OnClickListener {
	String title, content, yesText, noText;
	DialogInterface.OnClickListener yesListener, noListener;

	public ConfireDlg(Context context) {
		super(context);
		// Must come before setContentView, which build calls later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	void build(int layoutId) {
		setContentView(layoutId);
		((TextView) findViewById(R.id.tv_title)).setText(title);
		// A null content leaves the layout's own text in place.
		if (content != null) {
			((TextView) findViewById(R.id.tv_content)).setText(content);
		}
		initButton(R.id.btn_yes, yesText);
		initButton(R.id.btn_no, noText);
	}

	private void initButton(int id, String text) {
		Button btn = (Button) findViewById(id);
		if (text == null) {
			btn.setVisibility(View.GONE);
		} else {
			btn.setText(text);
			btn.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Any click other than the yes button counts as no.
		boolean yes = v.getId() == R.id.btn_yes;
		DialogInterface.OnClickListener l = yes ? yesListener : noListener;
		if (l != null) {
			// Passes the standard positive or negative button constant, as a platform AlertDialog
			// does.
			l.onClick(this, yes ? BUTTON_POSITIVE : BUTTON_NEGATIVE);
		}
		// Runs after the listener, so the dialog is still showing while the listener runs.
		dismiss();
	}

	public static class Builder {
		private ConfireDlg dlg;

		public Builder(Context context) {
			dlg = new ConfireDlg(context);
		}

		public Builder setTitle(String title) {
			dlg.title = title;
			return this;
		}

		public Builder setContent(String content) {
			dlg.content = content;
			return this;
		}

		public Builder setYesButton(String text, DialogInterface.OnClickListener listener) {
			dlg.yesText = text;
			dlg.yesListener = listener;
			return this;
		}

		public Builder setNoButton(String text, DialogInterface.OnClickListener listener) {
			dlg.noText = text;
			dlg.noListener = listener;
			return this;
		}

		public ConfireDlg create() {
			dlg.build(R.layout.pop_confirem);
			return dlg;
		}
	}
}
