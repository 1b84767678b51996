/*
 * Geofence record that is either read from the server or built by code through its constructors,
 * then turned into request parameters by getSetMap. Coordinates and radius stay strings
 * throughout.
 */
package com.brabezo.eschool.bean.position;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

/**
 * 电子围栏
 */
public class PositionFence {
	@Expose
	private String id;
	@Expose
	private String report_id;	//关联的定位时段id
	@Expose
	private String name;
	@Expose
	private int type;			//0 进入报警, 1 离开报警
	@Expose
	private String rang;		//半径(米)
	@Expose
	private String latitude;
	@Expose
	private String longitude;
	@Expose
	private String week;
	@Expose
	private String stime;
	@Expose
	private String etime;
	@Expose
	private String status;

	/**
	 * For a new fence: delegates with a null id, so getSetMap sends no id.
	 */
	public PositionFence(int type, String name, String latitude, String longitude, String rang, String report_id) {
		this(type, null, name, latitude, longitude, rang, report_id);
	}

	/**
	 * The constructors never set week, stime, etime or status; those hold whatever Gson read, or
	 * null.
	 */
	public PositionFence(int type, String id, String name, String latitude, String longitude, String rang, String report_id) {
		this.type = type;
		this.id = id;
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.rang = rang;
		this.report_id = report_id;
	}

	public String getId() {
		return id;
	}
	public String getReport_id() {
		return report_id;
	}
	public String getName() {
		return name;
	}
	public int getType() {
		return type;
	}
	public String getRang() {
		return rang;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public String getWeek() {
		return week;
	}
	public String getStime() {
		return stime;
	}
	public String getEtime() {
		return etime;
	}
	public String getStatus() {
		return status;
	}

	/**
	 * 添加/修改围栏的参数; 修改时(id 不为空)带上 id
	 */
	public Map<String,Object> getSetMap(String tid){
		// Example: a fence with id "5", type 1 and rang "200" yields tid, id "5", type 1 boxed as
		// an Integer, name, latitude, longitude, rang "200" and report_id. Week and the times are
		// never sent.
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("tid", tid);
		if(id != null)
			map.put("id", id);
		map.put("type", type);
		map.put("name", name);
		map.put("latitude", latitude);
		map.put("longitude", longitude);
		map.put("rang", rang);
		map.put("report_id", report_id);
		return map;
	}
}
