/*
 * Immutable after construction: neither the icon id nor the title can change.
 */
package com.brabezo.eschool.bean.viewbean;

/**
 * 设置页九宫格的一项: 图标资源id + 标题
 */
public class CustomGVItem {
	private int iconId;
	private String title;

	public CustomGVItem(int iconId, String title) {
		this.iconId = iconId;
		this.title = title;
	}

	public int getIconId() {
		return iconId;
	}
	public String getTitle() {
		return title;
	}
}
