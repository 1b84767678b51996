/*
 * One chat message as parsed by Gson. Every field is a string, and setters let code fill in or
 * adjust an instance. Because it is Serializable, it can be put into an Intent or Bundle and
 * passed between screens.
 */
package com.brabezo.eschool.bean.msg;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 一条聊天消息
 */
public class MsgContent implements Serializable {
	/**
	 * Fixed, so serialized copies stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	@Expose
	private String id;
	/**
	 * Id of the conversation topic this message belongs to.
	 */
	@Expose
	private String theme_id;
	/**
	 * type and created_type are opaque strings from the server; nothing in this class interprets
	 * them.
	 */
	@Expose
	private String type;
	@Expose
	private String content;
	@Expose
	private String note;
	@Expose
	private String created_by;
	@Expose
	private String cby_name;
	@Expose
	private String cby_face_img;
	@Expose
	private String created_type;
	/**
	 * Kept as the text the server sent; nothing here parses it.
	 */
	@Expose
	private String created_time;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTheme_id() {
		return theme_id;
	}
	public void setTheme_id(String theme_id) {
		this.theme_id = theme_id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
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
	public String getCreated_type() {
		return created_type;
	}
	public void setCreated_type(String created_type) {
		this.created_type = created_type;
	}
	public String getCreated_time() {
		return created_time;
	}
	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}
}
