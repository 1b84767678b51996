/*
 * Holds one class's summary as read from JSON: its id, name, teacher, student total and attendance
 * counts. Every field is public and also has a getter and setter, so callers may use either. Every
 * count is kept as a String, so callers must convert it before doing arithmetic.
 */
package com.brabezo.eschool.bean;

import com.google.gson.annotations.Expose;

/**
 * @ClassName: ClassesName
 */
public class ClassesName {
	@Expose
	public String id;						//班级id
	@Expose
	public String name;					//班级名称
	@Expose
	public String teach;            //班级老师
	/**
	 * Gson's String adapter also accepts a JSON number here and stores its text, so a numeric
	 * count still parses.
	 */
	@Expose
	public String stu_count;			//班级学生的总人数

	@Expose
	public String school_attend_normal;	//班级学生的打卡正常人数
	@Expose
	public String school_attend_later;	//班级学生的打卡迟到人数
	@Expose
	public String school_attend_leave_early;//班级学生的打卡早退人数

	@Expose
	public String stu_uncome;			//班级学生的缺勤人数
	/**
	 * Marked for JSON like the others; the shown code only stores and returns it.
	 */
	@Expose
	public String master_flag;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTeach() {
		return teach;
	}
	public void setTeach(String teach) {
		this.teach = teach;
	}
	public String getStu_count() {
		return stu_count;
	}
	public void setStu_count(String stu_count) {
		this.stu_count = stu_count;
	}
	public String getSchool_attend_normal() {
		return school_attend_normal;
	}
	public void setSchool_attend_normal(String school_attend_normal) {
		this.school_attend_normal = school_attend_normal;
	}
	public String getSchool_attend_later() {
		return school_attend_later;
	}
	public void setSchool_attend_later(String school_attend_later) {
		this.school_attend_later = school_attend_later;
	}
	public String getSchool_attend_leave_early() {
		return school_attend_leave_early;
	}
	public void setSchool_attend_leave_early(String school_attend_leave_early) {
		this.school_attend_leave_early = school_attend_leave_early;
	}
	public String getStu_uncome() {
		return stu_uncome;
	}
	public void setStu_uncome(String stu_uncome) {
		this.stu_uncome = stu_uncome;
	}
	public String getMaster_flag() {
		return master_flag;
	}
	public void setMaster_flag(String master_flag) {
		this.master_flag = master_flag;
	}
	
	
}
