/*
 * Generic response envelope parsed by Gson. Because T is erased at runtime, the parser must be
 * given the full generic type.
 */
package com.brabezo.eschool.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 接口返回：status(0 成功), msg, result 为单个对象
 */
public class ResultObj<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	@Expose
	private int status;
	@Expose
	private String msg;
	@Expose
	private T result;
	public int getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public T getResult() {
		return result;
	}
}
