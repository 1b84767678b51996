/*
 * A ResultObjList of Notice items plus a time value. Unlike Notice's fields, time has no @Expose.
 */
package com.brabezo.eschool.bean.notice;

import com.brabezo.eschool.bean.ResultObjList;

public class NoticeList extends ResultObjList<Notice> {
	private static final long serialVersionUID = 123L;
	private long time;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
