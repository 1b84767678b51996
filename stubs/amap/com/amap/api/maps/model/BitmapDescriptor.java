package com.amap.api.maps.model;

/** Stand-in for the AMap SDK's marker icon: keeps what it was made from (a Bitmap, a resource id or a hue). */
public final class BitmapDescriptor {

	private final Object source;

	BitmapDescriptor(Object source) {
		this.source = source;
	}

	public Object getSource() {
		return source;
	}
}
