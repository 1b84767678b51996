/*
 * Read-only terminal record filled by Gson. It covers device identity, the holder's profile and
 * the latest location fix, and the same shape also serves as one entry of a location history.
 * Every field is a string, including coordinates, power and timestamps. Readers must convert
 * values themselves and handle null for any field the response leaves out.
 */
package com.brabezo.eschool.bean.terminal;

import com.google.gson.annotations.Expose;

/**
 * 终端详情, 也用作一条位置记录
 */
public class TerminalInfo {
	@Expose
	private String meid;
	@Expose
	private String imsi;
	@Expose
	private String name;
	@Expose
	private String number;
	@Expose
	private String created_time;
	@Expose
	private String startup_time;
	@Expose
	private String visited_time;
	@Expose
	private String visited_opt;
	@Expose
	private String sex;
	@Expose
	private String status;
	@Expose
	private String birth;
	@Expose
	private String student_no;
	@Expose
	private String class_name;
	@Expose
	private String type;
	@Expose
	private String face_img;
	@Expose
	private String address;
	@Expose
	private String stop_time;	//逗留时长
	/**
	 * Latitude and longitude arrive as text and must be parsed before numeric use.
	 */
	@Expose
	private String clatitude;
	@Expose
	private String clongitude;
	/**
	 * Kept as text; nothing here converts or range-checks it.
	 */
	@Expose
	private String power;
	@Expose
	private String loctype;		//1 GPS, 4 WIFI, 5 网络, 其它 基站
	@Expose
	private String loctime;
	public String getMeid() {
		return meid;
	}
	public String getImsi() {
		return imsi;
	}
	public String getName() {
		return name;
	}
	public String getNumber() {
		return number;
	}
	public String getCreated_time() {
		return created_time;
	}
	public String getStartup_time() {
		return startup_time;
	}
	public String getVisited_time() {
		return visited_time;
	}
	public String getVisited_opt() {
		return visited_opt;
	}
	public String getSex() {
		return sex;
	}
	public String getStatus() {
		return status;
	}
	public String getBirth() {
		return birth;
	}
	public String getStudent_no() {
		return student_no;
	}
	public String getClass_name() {
		return class_name;
	}
	public String getType() {
		return type;
	}
	public String getFace_img() {
		return face_img;
	}
	public String getAddress() {
		return address;
	}
	public String getStop_time() {
		return stop_time;
	}
	public String getClatitude() {
		return clatitude;
	}
	public String getClongitude() {
		return clongitude;
	}
	public String getPower() {
		return power;
	}
	public String getLoctype() {
		return loctype;
	}
	public String getLoctime() {
		return loctime;
	}
}
