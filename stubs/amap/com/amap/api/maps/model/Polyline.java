package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.List;

/** Stand-in for the AMap SDK's polyline: what addPolyline returned, kept by the map until removed or cleared. */
public final class Polyline {

	private final AMap map;
	private final List<LatLng> points;

	public Polyline(AMap map, PolylineOptions options) {
		this.map = map;
		points = options.points;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public void remove() {
		map.remove(this);
	}
}
