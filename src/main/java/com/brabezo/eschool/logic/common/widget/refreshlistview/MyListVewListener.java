/*
 * Answers both pull-to-refresh and load-more by posting a message that, 5000 ms later, tells the
 * same PullToRefreshLayout it has finished (passing 0), without loading anything. Each Handler is
 * bound to the calling thread's looper.
 */
package com.brabezo.eschool.logic.common.widget.refreshlistview;

import android.os.Handler;
import android.os.Message;

public class MyListVewListener implements PullToRefreshLayout.OnRefreshListener {

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件刷新完毕了哦！
				pullToRefreshLayout.refreshFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件加载完毕了哦！
				pullToRefreshLayout.loadmoreFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}

}
