/*
 * Title-less dialog whose content is set in the constructor, so the Builder can find and fill the
 * title and list views at once. create() returns that same dialog.
 */
package com.brabezo.eschool.logic.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brabezo.eanxin.R;

/**
 * 单选列表对话框: 点一项时把 (dialog, position) 交给监听.
 */
public class SingleChoiceListDlg extends Dialog {

	public SingleChoiceListDlg(Context context) {
		super(context);
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pop_listview);
	}

	public static class Builder {
		private SingleChoiceListDlg dlg;

		public Builder(Context context) {
			dlg = new SingleChoiceListDlg(context);
		}

		public Builder setTitle(String title) {
			((TextView) dlg.findViewById(R.id.tv_title)).setText(title);
			return this;
		}

		public Builder setSingleChoiceItems(String[] items, int checkedItem,
				final DialogInterface.OnClickListener listener) {
			ListView lv = (ListView) dlg.findViewById(R.id.listview);
			lv.setAdapter(new ArrayAdapter<String>(dlg.getContext(), R.layout.pop_listview_item, items));
			// Single-choice mode with checkedItem pre-checked shows the current selection when the
			// dialog opens.
			lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			lv.setItemChecked(checkedItem, true);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Passes the dialog and the clicked position. Nothing here dismisses the
					// dialog, so the listener decides whether it closes.
					listener.onClick(dlg, position);
				}
			});
			return this;
		}

		public SingleChoiceListDlg create() {
			return dlg;
		}
	}
}
