package com.amap.api.maps;

import android.location.Location;

/**
 * Stand-in for the AMap SDK's location source: the app supplies it; the map activates it when
 * my-location is turned on and hands it a listener that takes the fixes for the my-location dot.
 */
public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
