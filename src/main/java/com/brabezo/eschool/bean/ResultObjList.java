/*
 * Response envelope with a list result and paging counters, filled by Gson. setResult lets a
 * caller replace the list after parsing.
 */
package com.brabezo.eschool.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 接口返回：status(0 成功), msg, result 为列表, 以及分页信息
 */
public class ResultObjList<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	@Expose
	private int status;
	@Expose
	private String msg;
	@Expose
	private List<T> result;
	/**
	 * pagecur, pagecount and totalcount stay 0 when the response lacks them, because Gson leaves
	 * int fields at their default.
	 */
	@Expose
	private int pagecur;
	@Expose
	private int pagecount;
	@Expose
	private int totalcount;
	public int getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public List<T> getResult() {
		return result;
	}
	public void setResult(List<T> result) {
		this.result = result;
	}
	public int getPagecur() {
		return pagecur;
	}
	public int getPagecount() {
		return pagecount;
	}
	public int getTotalcount() {
		return totalcount;
	}
}
