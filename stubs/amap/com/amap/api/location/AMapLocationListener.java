package com.amap.api.location;

import android.location.LocationListener;

/** Stand-in for the AMap SDK's location listener: takes the fixes of {@link LocationManagerProxy}. */
public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
