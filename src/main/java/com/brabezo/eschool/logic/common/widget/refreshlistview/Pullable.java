package com.brabezo.eschool.logic.common.widget.refreshlistview;

/**
   这个接口用来表示可以使用 PullToRefreshLayout ，对象必须实现相关的方法
 * 
 * 
 */
public interface Pullable {
	/**
	    判断是否可以下拉，如果不需要下拉功能可以直接return false
	 * 
	 * @return true如果可以下拉否则返回false
	 */
	boolean canPullDown();

	/**
	    判断是否可以上拉，如果不需要上拉功能可以直接return false
	 * 
	 * @return true如果可以上拉否则返回false
	 */
	boolean canPullUp();
}
