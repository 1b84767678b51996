package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/** Stand-in for the AMap search SDK's walking path: length (m), duration (s) and its points. */
public class WalkPath {

	private final float distance;
	private final long duration;
	private final List<LatLonPoint> polyline;

	WalkPath(float distance, long duration, List<LatLonPoint> polyline) {
		this.distance = distance;
		this.duration = duration;
		this.polyline = polyline;
	}

	public float getDistance() {
		return distance;
	}

	public long getDuration() {
		return duration;
	}

	public List<LatLonPoint> getPolyline() {
		return polyline;
	}
}
