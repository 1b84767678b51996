package com.amap.api.location;

import android.location.Location;

/** Stand-in for the AMap SDK's location fix: a plain android Location (the app reads only latitude/longitude). */
public class AMapLocation extends Location {

	public AMapLocation(String provider) {
		super(provider);
	}
}
