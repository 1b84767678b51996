package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

/** Stand-in for the AMap SDK's circle: what addCircle returned, kept by the map until removed or cleared. */
public final class Circle {

	private final AMap map;
	private double radius;

	public Circle(AMap map, CircleOptions options) {
		this.map = map;
		radius = options.radius;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	public void remove() {
		map.remove(this);
	}
}
