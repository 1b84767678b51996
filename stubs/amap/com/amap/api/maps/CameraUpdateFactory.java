package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLngBounds;

/** Stand-in for the AMap SDK's camera update factory (the kinds the app asks for). */
public final class CameraUpdateFactory {

	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(position, 0, null, 0);
	}

	public static CameraUpdate zoomIn() {
		return new CameraUpdate(null, 1, null, 0);
	}

	public static CameraUpdate zoomOut() {
		return new CameraUpdate(null, -1, null, 0);
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(null, 0, bounds, padding);
	}
}
