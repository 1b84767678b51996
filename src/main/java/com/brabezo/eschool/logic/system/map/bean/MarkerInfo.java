/*
 * Holds a map point's latitude, longitude and title. Latitude and title can be changed later, but
 * longitude is set only by the constructor.
 */
package com.brabezo.eschool.logic.system.map.bean;

/**
 * 地图上的一个点: 纬度, 经度(0 表示无位置), 标题（说明不保留）
 */
public class MarkerInfo {
	private double lat;
	private double lon;
	private String title;

	public MarkerInfo(double lat, double lon, String title, String snippet) {
		this.lat = lat;
		this.lon = lon;
		this.title = title;
	}

	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLon() {
		return lon;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
