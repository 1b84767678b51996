/*
 * Read-only attendance record filled by Gson. All fields are strings, so the reader must parse the
 * time text itself.
 */
package com.brabezo.eschool.bean.attend;

import com.google.gson.annotations.Expose;

/**
 * 一条考勤记录
 */
public class AttendPosData {
	@Expose
	private String created_time;	//yyyy-MM-dd HH:mm:ss
	@Expose
	private String type_name;
	/**
	 * Display text that accompanies the machine-readable statuscode.
	 */
	@Expose
	private String statusmsg;
	@Expose
	private String statuscode;		//attend_later / attend_leave_early ...
	public String getCreated_time() {
		return created_time;
	}
	public String getType_name() {
		return type_name;
	}
	public String getStatusmsg() {
		return statusmsg;
	}
	public String getStatuscode() {
		return statuscode;
	}
}
