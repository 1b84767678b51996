package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLngBounds;

/**
 * Stand-in for the AMap SDK's camera change, made by {@link CameraUpdateFactory}: a new position,
 * a zoom step, or bounds to fit with a padding. {@link AMap} applies it.
 */
public final class CameraUpdate {

	final CameraPosition position;
	final float zoomBy;
	final LatLngBounds bounds;
	final int padding;

	CameraUpdate(CameraPosition position, float zoomBy, LatLngBounds bounds, int padding) {
		this.position = position;
		this.zoomBy = zoomBy;
		this.bounds = bounds;
		this.padding = padding;
	}
}
