package com.amap.api.maps;

/** Stand-in for the AMap SDK's map UI settings (no controls are drawn, so the setting has no effect). */
public class UiSettings {

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
