package com.brabezo.eschool.logic.common.widget;

import android.view.View;
import android.widget.AdapterView;

/**
 * 刷新LIstView的接口(监听器)
 * 
 */
public interface ListViewListener {

	// 滑动加载更多时--也就是请求数据时
	public void onLoadData(int pageIndex, int pageSize);

	/**
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public void onItemClick(AdapterView<?> parent,//
			View view,//
			int position,// 位置 {int}
			long id);// id
}
