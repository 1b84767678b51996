package com.amap.api.maps.model;

import android.graphics.Bitmap;

/** Stand-in for the AMap SDK's icon factory: each descriptor just keeps what it is given. */
public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap);
	}

	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}

	/** The default pin in the given hue (0-360). */
	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}
