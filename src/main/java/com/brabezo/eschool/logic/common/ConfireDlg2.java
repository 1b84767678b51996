/*
 * Behaves like ConfireDlg but uses the layout pop_confirem2, which must contain the same view ids
 * because build looks them up. It has its own Builder because the parent's Builder always creates
 * a plain ConfireDlg.
 */
package com.brabezo.eschool.logic.common;

import android.content.Context;
import android.content.DialogInterface;

import com.brabezo.eanxin.R;

/**
 * 第二种确认对话框(长文本可滚动, 如用户协议), 用法同 ConfireDlg.
 */
public class ConfireDlg2 extends ConfireDlg {

	public ConfireDlg2(Context context) {
		super(context);
	}

	public static class Builder {
		private ConfireDlg2 dlg;

		public Builder(Context context) {
			dlg = new ConfireDlg2(context);
		}

		public Builder setTitle(String title) {
			dlg.title = title;
			return this;
		}

		public Builder setContent(String content) {
			dlg.content = content;
			return this;
		}

		public Builder setContent(int resId) {
			// Resolves the string through the dialog's context at call time.
			dlg.content = dlg.getContext().getString(resId);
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

		public ConfireDlg2 create() {
			dlg.build(R.layout.pop_confirem2);
			return dlg;
		}
	}
}
