package com.amap.api.maps.model;

/** Stand-in for the AMap SDK's marker options, read by {@link Marker}. */
public final class MarkerOptions {

	String title;
	String snippet;
	LatLng position;
	BitmapDescriptor icon;
	boolean draggable;

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}
}
