package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap SDK's location manager: a stand-in device that reports the position it is
 * set to. A listener gets a fix on the main thread right after requestLocationData, and again each
 * time the position is set, until removeUpdates or destroy.
 * Test hook: {@link #setPosition(double, double)} (default 22.561874, 113.904443).
 */
public class LocationManagerProxy {

	private static double latitude = 22.561874, longitude = 113.904443;
	private static final List<LocationManagerProxy> ACTIVE = new ArrayList<>();

	private final List<AMapLocationListener> listeners = new ArrayList<>();
	private String provider;

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	/** Moves the device; every active listener gets the new fix. */
	public static void setPosition(double lat, double lon) {
		latitude = lat;
		longitude = lon;
		for (LocationManagerProxy p : new ArrayList<>(ACTIVE)) {
			for (AMapLocationListener l : new ArrayList<>(p.listeners)) {
				p.report(l);
			}
		}
	}

	/**
	 * minTime and minDistance are ignored here. The SDK keeps delivering fixes at that pace, but
	 * this stub reports once now and afterwards only on setPosition.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		this.provider = provider;
		listeners.add(listener);
		if (!ACTIVE.contains(this)) {
			ACTIVE.add(this);
		}
		report(listener);
	}

	private void report(final AMapLocationListener listener) {
		final AMapLocation fix = new AMapLocation(provider);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listeners.contains(listener)) {
					listener.onLocationChanged(fix);
				}
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	public void destroy() {
		listeners.clear();
		ACTIVE.remove(this);
	}
}
