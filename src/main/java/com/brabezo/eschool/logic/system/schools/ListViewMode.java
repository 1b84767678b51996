/*
 * Holds an icon resource id, a title and a discription for one list row, all fixed at construction
 * since there are no setters.
 */
package com.brabezo.eschool.logic.system.schools;

/**
 * ListViewAdapter 的一项: 图标资源id, 标题, 描述
 */
public class ListViewMode {
	private int resourceId;
	private String title;
	private String discription;

	public ListViewMode(int resourceId, String title, String discription) {
		this.resourceId = resourceId;
		this.title = title;
		this.discription = discription;
	}

	public int getResourceId() {
		return resourceId;
	}
	public String getTitle() {
		return title;
	}
	public String getDiscription() {
		return discription;
	}
}
