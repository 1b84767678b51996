package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/** Stand-in for the AMap search SDK's reverse-geocode query: a point, a search radius (m) and a coordinate type. */
public class RegeocodeQuery {

	private final LatLonPoint point;

	/**
	 * Radius and latLonType are dropped here, while the AMap SDK's query keeps both for the
	 * lookup.
	 */
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
