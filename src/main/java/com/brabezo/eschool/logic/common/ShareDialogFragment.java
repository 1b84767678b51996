/*
 * Dialog fragment with three share targets and a cancel button. Every target sends the same
 * share_content text through the system chooser, and any click closes the dialog.
 */
package com.brabezo.eschool.logic.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.brabezo.eanxin.R;

/**
 * 分享对话框: 各分享目标把 share_content 交给系统分享; 取消关闭.
 */
public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {

	public static ShareDialogFragment newInstance() {
		return new ShareDialogFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Removes the dialog's title bar before the content view is returned.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.share_dlg, container, false);
		v.findViewById(R.id.wechat).setOnClickListener(this);
		v.findViewById(R.id.friend_circle).setOnClickListener(this);
		v.findViewById(R.id.qq_friend).setOnClickListener(this);
		v.findViewById(R.id.cancel_share).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// All share targets take this same path; only cancel skips sharing.
		if (v.getId() != R.id.cancel_share) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content));
			startActivity(Intent.createChooser(intent, "分享"));
		}
		// Runs for every button, after the chooser has been started.
		dismiss();
	}
}
