/*
 * Version-check response mapped directly from the top-level JSON object. Unlike the other beans it
 * has a setter for every field, so code can also fill it in.
 */
package com.brabezo.eschool.bean;

import com.google.gson.annotations.Expose;

/**
 * 版本检查结果(顶层 JSON, 无 status/result 包装)
 */
public class VersionInfo {
	@Expose
	private String verName;
	/**
	 * Stored as an int, unlike the text fields, so it can be compared numerically.
	 */
	@Expose
	private int verCode;
	@Expose
	private String downloadUrl;
	@Expose
	private String updateLog;
	public String getVerName() {
		return verName;
	}
	public void setVerName(String verName) {
		this.verName = verName;
	}
	public int getVerCode() {
		return verCode;
	}
	public void setVerCode(int verCode) {
		this.verCode = verCode;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public String getUpdateLog() {
		return updateLog;
	}
	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}
}
