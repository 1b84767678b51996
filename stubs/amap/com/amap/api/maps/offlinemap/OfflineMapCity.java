package com.amap.api.maps.offlinemap;

/** Stand-in for the AMap SDK's offline-map city package: a name and a package size in bytes. */
public class OfflineMapCity {

	private final String city;
	private final long size;

	OfflineMapCity(String city, long size) {
		this.city = city;
		this.size = size;
	}

	public String getCity() {
		return city;
	}

	public long getSize() {
		return size;
	}
}
