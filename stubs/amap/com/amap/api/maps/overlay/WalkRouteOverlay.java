package com.amap.api.maps.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap SDK's walking route overlay: puts a start marker ("起点"), an end marker
 * ("终点") and the path's line on the map through addMarker/addPolyline, and fits the camera to it.
 */
public class WalkRouteOverlay {

	private final AMap map;
	private final List<LatLng> points = new ArrayList<>();
	private final LatLng start, end;
	private final List<Marker> markers = new ArrayList<>();
	private Polyline line;

	public WalkRouteOverlay(Context context, AMap map, WalkPath path, LatLonPoint start, LatLonPoint end) {
		this.map = map;
		this.start = new LatLng(start.getLatitude(), start.getLongitude());
		this.end = new LatLng(end.getLatitude(), end.getLongitude());
		for (LatLonPoint p : path.getPolyline()) {
			points.add(new LatLng(p.getLatitude(), p.getLongitude()));
		}
	}

	public void addToMap() {
		markers.add(map.addMarker(new MarkerOptions().title("起点").position(start)
				.icon(BitmapDescriptorFactory.defaultMarker(120))));
		markers.add(map.addMarker(new MarkerOptions().title("终点").position(end)
				.icon(BitmapDescriptorFactory.defaultMarker(0))));
		line = map.addPolyline(new PolylineOptions().addAll(points).width(10).color(Color.rgb(98, 133, 232)));
	}

	public void removeFromMap() {
		for (Marker m : markers) {
			m.remove();
		}
		markers.clear();
		if (line != null) {
			line.remove();
		}
	}

	public void zoomToSpan() {
		LatLngBounds.Builder b = new LatLngBounds.Builder().include(start).include(end);
		for (LatLng p : points) {
			b.include(p);
		}
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 50));
	}
}
