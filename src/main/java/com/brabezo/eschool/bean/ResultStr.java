/*
 * Response envelope whose result is a plain string. It is parsed by Gson from exposed fields only
 * and has no setters.
 */
package com.brabezo.eschool.bean;

import com.google.gson.annotations.Expose;

/**
 * 接口返回：status(0 成功), msg, result 为字符串(新记录id、文件路径等)
 */
public class ResultStr {
	@Expose
	private int status;
	@Expose
	private String msg;
	@Expose
	private String result;
	public int getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public String getResult() {
		return result;
	}
}
