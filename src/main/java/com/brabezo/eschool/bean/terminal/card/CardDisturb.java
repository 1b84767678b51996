/*
 * Do-not-disturb period for a card terminal, read from the server or built from a week and start
 * and end times. The four short getters split those times into hour and minute text.
 */
package com.brabezo.eschool.bean.terminal.card;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

/**
 * 免打扰时段: stime/etime 为 "HH:mm"
 */
public class CardDisturb {
	@Expose
	private String id;
	@Expose
	private String week;
	@Expose
	private String stime;
	@Expose
	private String etime;
	@Expose
	private String status;		//"1" 开启

	public CardDisturb(String week, String stime, String etime) {
		this.week = week;
		this.stime = stime;
		this.etime = etime;
	}

	public String getId() {
		return id;
	}
	public String getWeek() {
		return week;
	}
	public String getStatus() {
		return status;
	}
	public String getBh() {
		// Example: stime "22:15" and etime "07:00" give getBh "22", getBm "15", getEh "07" and
		// getEm "00". A time without a colon gives only the hour, and "" for the minutes.
		return stime.split(":")[0];
	}
	public String getBm() {
		return stime.split(":").length == 2 ? stime.split(":")[1] : "";
	}
	public String getEh() {
		return etime.split(":")[0];
	}
	public String getEm() {
		return etime.split(":").length == 2 ? etime.split(":")[1] : "";
	}

	/**
	 * 添加/修改免打扰的参数, 调用者自己加 week 和 id
	 */
	public Map<String,Object> getSetMap(String tid){
		// Only tid, stime and etime are included; status is never sent.
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("tid", tid);
		map.put("stime", stime);
		map.put("etime", etime);
		return map;
	}
}
