/*
 * Carries one notice as Gson-mapped text fields: id, title, summary, content, img, creator fields,
 * creation time, and receive and read counts. Every field is a String marked @Expose, so a Gson
 * set to skip unexposed fields still reads and writes all of them. Each field has a plain getter
 * and setter with no checks.
 */
package com.brabezo.eschool.bean.notice;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Notice implements Serializable {
	/**
	 * Fixed serial version; changing it makes Notice objects serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	@Expose
	private String id;
	@Expose
	private String title;
	@Expose
	private String summary;
	@Expose
	private String content;
	/**
	 * img and cby_face_img are plain strings; nothing here loads or validates them.
	 */
	@Expose
	private String img;
	@Expose
	private String created_by;
	@Expose
	private String cby_name;
	@Expose
	private String cby_face_img;
	@Expose
	private String cby_dep_name;
	/**
	 * Kept as received; no date format is parsed or checked here.
	 */
	@Expose
	private String created_time;
	/**
	 * Both counts are text, so any arithmetic needs the caller to parse them and handle null.
	 */
	@Expose
	private String recv_count;
	@Expose
	private String read_count;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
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
	public String getCby_dep_name() {
		return cby_dep_name;
	}
	public void setCby_dep_name(String cby_dep_name) {
		this.cby_dep_name = cby_dep_name;
	}
	public String getCreated_time() {
		return created_time;
	}
	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}
	public String getRecv_count() {
		return recv_count;
	}
	public void setRecv_count(String recv_count) {
		this.recv_count = recv_count;
	}
	public String getRead_count() {
		return read_count;
	}
	public void setRead_count(String read_count) {
		this.read_count = read_count;
	}

	
	
}
