/*
 * Gson-filled login or member record. Only @Expose fields take part in parsing, and there are no
 * setters, so an instance is read-only once parsed.
 */
package com.brabezo.eschool.bean;

import com.google.gson.annotations.Expose;
import com.brabezo.eschool.bean.msg.MsgLasts;

import java.util.List;

/**
 * 登录/成员信息, msg 为会话列表
 */
public class LoginInfo {
	@Expose
	private String id;
	@Expose
	private String name;
	@Expose
	private String role_code;
	@Expose
	private String face_img;
	@Expose
	private String sex;
	@Expose
	private String mobile;
	/**
	 * The member's conversation topics; null when the response omits the field.
	 */
	@Expose
	private List<MsgLasts> msg;
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getRole_code() {
		return role_code;
	}
	public String getFace_img() {
		return face_img;
	}
	public String getSex() {
		return sex;
	}
	public String getMobile() {
		return mobile;
	}
	public List<MsgLasts> getMsg() {
		return msg;
	}
}
