/*
 * Read-only feedback item that pairs the submitted content with its reply; both are plain strings
 * from Gson.
 */
package com.brabezo.eschool.bean.feedback;

import com.google.gson.annotations.Expose;

/**
 * 一条意见反馈及其回复
 */
public class Feedback {
	@Expose
	private String content;
	/**
	 * Null when the response carries no reply field.
	 */
	@Expose
	private String reply;
	@Expose
	private String created_time;
	public String getContent() {
		return content;
	}
	public String getReply() {
		return reply;
	}
	public String getCreated_time() {
		return created_time;
	}
}
