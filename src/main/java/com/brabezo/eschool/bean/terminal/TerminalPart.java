/*
 * A terminal listed under the user, filled by Gson or built by code through its setters.
 */
package com.brabezo.eschool.bean.terminal;

import com.google.gson.annotations.Expose;

/**
 * 用户名下的终端(孩子)
 * type/locset_type/power/signl 带默认值: 占位终端和从数据库恢复的终端不设置它们
 */
public class TerminalPart {
	@Expose
	private String id;
	@Expose
	private String number;
	@Expose
	private String name;
	@Expose
	private String face_img;
	/**
	 * Gson runs the implicit no-arg constructor, so these defaults remain when the JSON leaves a
	 * field out. type has no setter, so only parsing can change it from "1".
	 */
	@Expose
	private String type = "1";			//0 考勤机, 2 手表, 其它 学生卡
	@Expose
	private String locset_type = "0";	//1 仅GPS
	@Expose
	private String power = "0";
	@Expose
	private String signl = "0";
	@Expose
	private String visited_time;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFace_img() {
		return face_img;
	}
	public void setFace_img(String face_img) {
		this.face_img = face_img;
	}
	public String getType() {
		return type;
	}
	public String getLocset_type() {
		return locset_type;
	}
	public void setLocset_type(String locset_type) {
		this.locset_type = locset_type;
	}
	public String getPower() {
		return power;
	}
	public void setPower(String power) {
		this.power = power;
	}
	public String getSignl() {
		return signl;
	}
	public void setSignl(String signl) {
		this.signl = signl;
	}
	public String getVisited_time() {
		return visited_time;
	}
}
