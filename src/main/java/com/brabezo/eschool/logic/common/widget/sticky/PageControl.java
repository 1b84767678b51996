/*
 * Shows one MyPointView dot per ViewPager page, up to 20, and colours the dot of the current page
 * differently. setViewPager registers the page-change listener once and rebuilds the dots from the
 * page count. The listener then recolours the old and new dots on each selection. While the count
 * is unknown (-1), every scroll event retries setViewPager so the dots appear once an adapter is
 * set.
 */
package com.brabezo.eschool.logic.common.widget.sticky;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.brabezo.eschool.AppData;

public class PageControl extends LinearLayout{

	public PageControl(Context context) {
		super(context);
		init();
	}
	public PageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	private void init() {
		setGravity(Gravity.CENTER);
		setOrientation(HORIZONTAL);
	}
	
	private ViewPager mViewPager;
	private boolean isAddListener;
	private int pagerCount = -1;
	private int nowPage = -1;
	/** 未选中点的颜色 */
	private int color = Color.parseColor("#666666");
	/** 选中点的颜色 */
	private int pre_color = Color.parseColor("#ffffff");
	/** 点的大小 */
	private int diameter = 9;
	/**
	 * Left at 0 it matches MyPointView.DrawMode_Circle, so the dots are round unless setDrawMode
	 * changes it.
	 */
	private int drawMode;

	/**
	 * 与viewPageradapter进行关联
	 * @see { {@link #setViewPager(ViewPager, int) }
	 * @param view
	 */
	public void setViewPager(ViewPager view){
		if (view.getAdapter()==null) {
			// With no adapter the count is -1: no dots are built, and onPageScrolled asks again
			// later.
			setViewPager(view, -1);
		}else {
			setViewPager(view, view.getAdapter().getCount());
		}
	}

	/**
	 * 
	 * @param view
	 * @param allPage 页数
	 */
	public void setViewPager(ViewPager view,int allPage) {
		this.mViewPager = view;
		if (!isAddListener) {
			view.addOnPageChangeListener(mOnPageChangeListener);
			isAddListener = true;
		}
		this.pagerCount = allPage;
		addView();
	}

	private void addView() {
		// An out-of-range count returns before removeAllViews, so any dots built earlier stay on
		// screen.
		if (pagerCount > 20 || pagerCount < 0) {// 控制页数大于20无效
			return;
		}
		// The modulo maps positions past the count back onto the dots, e.g. position 23 with 5
		// pages highlights dot 3.
		nowPage = pagerCount == 0 ? -1 : mViewPager.getCurrentItem() % pagerCount;
		
		removeAllViews();// 去除之前的页数
		for (int i = 0; i < pagerCount; i++) {
			// 新添的View
			MyPointView dotView = new MyPointView(getContext());
			// Both size and margins are in dip scaled by AppData.DENSITY; diameter / 2 is integer
			// division. With a DENSITY of 2, each dot is 18 px square with 8 px on each side.
			LayoutParams dotLp = new LayoutParams((int) (diameter * AppData.DENSITY)//
					, (int) (diameter * AppData.DENSITY));// (单位dip)
			// 间隔
			dotLp.setMargins((int) (diameter / 2 * AppData.DENSITY), 0, (int) (diameter / 2 * AppData.DENSITY), 0);
			dotView.setLayoutParams(dotLp);

			dotView.setDrawMode(drawMode);
			if (nowPage == i) {
				dotView.setColor(pre_color);
			} else {
				dotView.setColor(color);
			}
			addView(dotView);
		}
	}

	public ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Returns early until the dots exist and one of them is current, so getChildAt is
			// never asked for a missing dot.
			if (pagerCount == -1 || nowPage == -1) {
				return;
			}
			// 点的位置经过变换 取得实际位置
			int dotIndex = position % pagerCount;

			MyPointView oldView = ((MyPointView) getChildAt(nowPage));
			MyPointView nowView = ((MyPointView) getChildAt(dotIndex));

			oldView.setColor(color);
			nowView.setColor(pre_color);

			/* 记录当前页 */
			nowPage = dotIndex;
			System.out.println("q");
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			if (pagerCount == -1) {
				setViewPager(mViewPager);
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};


	public void setDrawMode(int drawMode) {
		this.drawMode = drawMode;
		addView();
	}

}
