/*
 * One topic entry of the conversation list, parsed by Gson and Serializable for passing between
 * screens. Besides the server fields it carries two timestamps kept only on the device.
 * getCodeHashCode turns the topic id plus type into a single int key.
 */
package com.brabezo.eschool.bean.msg;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 会话列表的一项(主题)
 */
public class MsgLasts implements Serializable {
	private static final long serialVersionUID = 1L;
	@Expose
	private String id;				//主题id
	@Expose
	private String title;
	@Expose
	private String last_content;
	@Expose
	private String last_time;
	@Expose
	private String last_byname;
	@Expose
	private String type;			//"0" 通知, 其它 留言
	/**
	 * A count held as text; callers must convert it themselves.
	 */
	@Expose
	private String unread;
	@Expose
	private String face_img;
	private String historyTime, newTime;	//仅本地保存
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
	public String getLast_content() {
		return last_content;
	}
	public void setLast_content(String last_content) {
		this.last_content = last_content;
	}
	public String getLast_time() {
		return last_time;
	}
	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}
	public String getLast_byname() {
		return last_byname;
	}
	public void setLast_byname(String last_byname) {
		this.last_byname = last_byname;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUnread() {
		return unread;
	}
	public void setUnread(String unread) {
		this.unread = unread;
	}
	public String getFace_img() {
		return face_img;
	}
	public void setFace_img(String face_img) {
		this.face_img = face_img;
	}
	public String getHistoryTime() {
		return historyTime;
	}
	public void setHistoryTime(String historyTime) {
		this.historyTime = historyTime;
	}
	public String getNewTime() {
		return newTime;
	}
	public void setNewTime(String newTime) {
		this.newTime = newTime;
	}
	/**
	 * 与 BPushCCMsg.getCodeHashCode 相同: (主题id+"_"+type).hashCode()
	 */
	public int getCodeHashCode() {
		// Joins id and type with an underscore. For example, id "7" and type "0" give
		// "7_0".hashCode(). A null id becomes the text "null" rather than causing a failure.
		return (id + "_" + type).hashCode();
	}
}
