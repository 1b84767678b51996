/*
 * A ResultObjList of HomeWork items plus a time value. Unlike exposed fields elsewhere, time has
 * no @Expose.
 */
package com.brabezo.eschool.bean.school.homework;

import com.brabezo.eschool.bean.ResultObjList;

public class HomeWorkList extends ResultObjList<HomeWork> {
	private static final long serialVersionUID = 123L;
	
	private long time;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
