/*
 * Read-only student row filled by Gson for a class list. name, tid, number and adnote are all
 * text, and adnote carries the attendance state shown for each student.
 */
package com.brabezo.eschool.bean.student;

import com.google.gson.annotations.Expose;

/**
 * 班级学生(考勤状态)
 */
public class Student {
	@Expose
	private String name;
	@Expose
	private String tid;
	@Expose
	private String number;
	@Expose
	private String adnote;		//正常/迟到/未到/早退
	public String getName() {
		return name;
	}
	public String getTid() {
		return tid;
	}
	public String getNumber() {
		return number;
	}
	public String getAdnote() {
		return adnote;
	}
}
