package com.brabezo.eschool.bean.position;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

public class PositionReport {

	@Expose
	private String created_time;

	@Expose
	private String id;

	/**
	 * Both constructors keep this default of "1". getSetMap never sends it.
	 */
	@Expose
	private String status="1";
	@Expose
	private String week;
	@Expose
	private String stime;
	@Expose
	private String etime;
	@Expose
	private String itime;

	/**
	 * Leaves stime and etime null, so getBh, getBm, getEh and getEm throw NullPointerException
	 * until those are set.
	 */
	public PositionReport() {

	}

	public PositionReport(String week, String stime, String etime, String itime) {
		this.week = week;
		this.stime = stime;
		this.etime = etime;
		this.itime = itime;

	}

	/**
	 * @return the created_time
	 */
	public String getCreated_time() {
		return created_time;
	}

	/**
	 * @param created_time
	 *            the created_time to set
	 */
	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the week
	 */
	public String getWeek() {
		return week;
	}

	/**
	 * @param week
	 *            the week to set
	 */
	public void setWeek(String week) {
		this.week = week;
	}

	/**
	 * @return the stime
	 */
	public String getStime() {
		return stime;
	}

	/**
	 * @return the hour part of stime
	 */
	public String getBh() {
		// Throws NullPointerException when stime is null. "07:45" gives "07". "0745" has no colon
		// and comes back whole.
		return stime.split(":")[0];
	}

	/**
	 * @return the minute part of stime, or "" if there is none
	 */
	public String getBm() {

		// Only an exact two-part split yields a minute. "07:45" gives "45", but "07:45:00" splits
		// into three parts and gives "".
		return stime.split(":").length == 2 ? stime.split(":")[1] : "";
	}

	/**
	 * @return the hour part of etime
	 */
	public String getEh() {
		return etime.split(":")[0];
	}

	/**
	 * @return the minute part of etime, or "" if there is none
	 */
	public String getEm() {
		// Follows the same rule as getBm, applied to etime.
		return etime.split(":").length == 2 ? etime.split(":")[1] : "";
	}

	/**
	 * @param stime
	 *            the stime to set
	 */
	public void setStime(String stime) {
		this.stime = stime;
	}

	/**
	 * @return the etime
	 */
	public String getEtime() {
		return etime;
	}

	/**
	 * @param etime
	 *            the etime to set
	 */
	public void setEtime(String etime) {
		this.etime = etime;
	}

	/**
	 * @return the itime
	 */
	public String getItime() {
		return itime;
	}

	/**
	 * @param time
	 *            the itime to set
	 */
	public void setItime(String time) {
		this.itime = time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	
	
	/**
	 * Sends week and the three times under the given tid. id, status and created_time are left
	 * out. Null fields are still put, as null values.
	 */
	public Map<String,Object> getSetMap(String tid){
		Map<String,Object>map=new HashMap<String,Object>();
		map.put("tid", tid);
		map.put("week", week);
		map.put("stime", stime);
		map.put("etime", etime);
		map.put("itime", itime);
		return map;
		
	}
}
