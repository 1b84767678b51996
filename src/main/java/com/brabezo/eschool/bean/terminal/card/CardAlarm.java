/*
 * Alarm entry for a card terminal. It is read from the server or built from a week and a time,
 * then sent through getSetMap.
 */
package com.brabezo.eschool.bean.terminal.card;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

/**
 * 卡的闹钟: week 为星期数字(如 "135"), time 为 "HH:mm"
 */
public class CardAlarm {
	@Expose
	private String id;
	@Expose
	private String week;
	@Expose
	private String time;
	@Expose
	private String status;		//"1" 开启

	public CardAlarm(String week, String time) {
		this.week = week;
		this.time = time;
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
	/**
	 * @return time 的小时部分
	 */
	public String getH() {
		// Example: "07:30" gives "07", and "07" alone also gives "07".
		return time.split(":")[0];
	}
	/**
	 * @return time 的分钟部分, 没有时为 ""
	 */
	public String getM() {
		// Splits the text twice. "07:30" gives "30", while "07" or "07:30:00" gives "".
		return time.split(":").length == 2 ? time.split(":")[1] : "";
	}

	/**
	 * 添加/修改闹钟的参数, 修改时调用者自己加 id
	 */
	public Map<String,Object> getSetMap(String tid){
		// status is never sent; only tid, week and time are included.
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("tid", tid);
		map.put("week", week);
		map.put("time", time);
		return map;
	}
}
