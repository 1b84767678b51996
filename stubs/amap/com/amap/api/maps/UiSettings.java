package com.amap.api.maps;

/** Stand-in for the AMap SDK's map UI settings: keeps the flag it is given (no controls are drawn). */
public class UiSettings {

	private boolean zoomControls = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControls;
	}
}
