/*
 * One homework message as parsed by Gson, with a getter and setter for every field so code can
 * also build or adjust an instance. It records who created it, the target class by id and name,
 * and the creation time, all as strings.
 */
package com.brabezo.eschool.bean.school.homework;

import com.google.gson.annotations.Expose;

/**
 * 一条作业消息
 */
public class HomeWork {
	@Expose
	private String id;
	@Expose
	private String content;
	@Expose
	private String created_by;
	@Expose
	private String cby_name;
	@Expose
	private String cby_face_img;
	@Expose
	private String created_time;
	/**
	 * type is an opaque string; nothing in this class interprets it.
	 */
	@Expose
	private String type;
	/**
	 * class_id and class_name come as a pair; setting one does not change the other.
	 */
	@Expose
	private String class_id;
	@Expose
	private String class_name;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreated_by() {
		return created_by;
	}
	public void setCreated_by(String created_by) {
		this.created_by = created_by;
	}
	public String getCby_name() {
		return cby_name;
	}
	public void setCby_name(String cby_name) {
		this.cby_name = cby_name;
	}
	public String getCby_face_img() {
		return cby_face_img;
	}
	public void setCby_face_img(String cby_face_img) {
		this.cby_face_img = cby_face_img;
	}
	public String getCreated_time() {
		return created_time;
	}
	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getClass_id() {
		return class_id;
	}
	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}
	public String getClass_name() {
		return class_name;
	}
	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}
}
