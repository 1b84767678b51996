package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap SDK's map controller (no rendering). It keeps the markers, circles and
 * polylines it is given, the camera position and the listeners. A marker's info window is the
 * adapter's View, added as a real child of the {@link MapView}; tapping it calls the info window
 * click listener. My-location activates the app's {@link LocationSource}; the first fix moves the
 * camera there.
 * Test hooks: {@link #performMapClick}, {@link #performMarkerClick}, {@link #getMarkers},
 * {@link #getCircles}, {@link #getPolylines}, {@link #getInfoWindowMarker}.
 */
public class AMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private static final float MIN_ZOOM = 3, MAX_ZOOM = 19;

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<>();
	private final List<Circle> circles = new ArrayList<>();
	private final List<Polyline> polylines = new ArrayList<>();
	private CameraPosition camera = new CameraPosition(new LatLng(39.9087, 116.3975), 10, 0, 0);
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private LocationSource locationSource;
	private Location myLocation;
	private Marker infoMarker;
	private View infoView;

	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (myLocation == null) {
				camera = new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()),
						camera.zoom, camera.tilt, camera.bearing);
			}
			myLocation = location;
		}
	};

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		CameraPosition p = update.position;
		if (update.bounds != null) {
			p = fit(update.bounds, update.padding);
		} else if (p == null) {
			p = new CameraPosition(camera.target, camera.zoom + update.zoomBy, camera.tilt, camera.bearing);
		}
		camera = new CameraPosition(p.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, p.zoom)), p.tilt, p.bearing);
	}

	/** Moves at once; the callback's onFinish comes when the duration is over. */
	public void animateCamera(CameraUpdate update, long durationMs, final CancelableCallback callback) {
		// onCancel is never called here, even when another camera move comes within durationMs. In
		// the SDK, an interrupted animation ends with onCancel rather than onFinish.
		moveCamera(update);
		if (callback != null) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					callback.onFinish();
				}
			}, durationMs);
		}
	}

	/** Centre of the bounds, at the zoom where they fill the view less the padding (256 px tiles). */
	private CameraPosition fit(LatLngBounds b, int padding) {
		double w = Math.max(view.getWidth() - 2 * padding, 64), h = Math.max(view.getHeight() - 2 * padding, 64);
		double fx = (b.northeast.longitude - b.southwest.longitude) / 360;
		double fy = (mercator(b.northeast.latitude) - mercator(b.southwest.latitude)) / (2 * Math.PI);
		double zoom = Math.log(Math.min(w / Math.max(fx, 1e-9), h / Math.max(fy, 1e-9)) / 256) / Math.log(2);
		LatLng centre = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
				(b.southwest.longitude + b.northeast.longitude) / 2);
		return new CameraPosition(centre, (float) zoom, 0, 0);
	}

	private static double mercator(double lat) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(this, options);
		markers.add(m);
		return m;
	}

	public Circle addCircle(CircleOptions options) {
		Circle c = new Circle(this, options);
		circles.add(c);
		return c;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline p = new Polyline(this, options);
		polylines.add(p);
		return p;
	}

	/** Removes every marker, circle and polyline (and the info window). */
	public void clear() {
		if (infoMarker != null) {
			hideInfoWindow(infoMarker);
		}
		markers.clear();
		circles.clear();
		polylines.clear();
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (locationSource == null) {
			return;
		}
		if (enabled) {
			locationSource.activate(myLocationListener);
		} else {
			locationSource.deactivate();
			myLocation = null;
		}
	}

	/** Used by Marker, Circle and Polyline.remove(); removing twice is harmless. */
	public void remove(Object overlay) {
		if (overlay == infoMarker) {
			hideInfoWindow(infoMarker);
		}
		markers.remove(overlay);
		circles.remove(overlay);
		polylines.remove(overlay);
	}

	/** Used by Marker.showInfoWindow(): one info window at a time, only for a marker on the map. */
	public void showInfoWindow(final Marker marker) {
		if (infoMarker != null) {
			hideInfoWindow(infoMarker);
		}
		if (infoWindowAdapter == null || !markers.contains(marker)) {
			return;
		}
		View v = infoWindowAdapter.getInfoWindow(marker);
		if (v == null) {
			v = infoWindowAdapter.getInfoContents(marker);
		}
		if (v == null) {
			return;
		}
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clicked) {
				if (infoWindowClickListener != null) {
					infoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		view.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		infoMarker = marker;
		infoView = v;
	}

	/** Used by Marker.hideInfoWindow(). */
	public void hideInfoWindow(Marker marker) {
		if (marker == infoMarker) {
			view.removeView(infoView);
			infoMarker = null;
			infoView = null;
		}
	}

	/** Test hook: a tap on the map at this point. */
	public void performMapClick(LatLng latLng) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(latLng);
		}
	}

	/** Test hook: a tap on a marker; unless the listener returns true its info window opens. */
	public void performMarkerClick(Marker marker) {
		if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
			marker.showInfoWindow();
		}
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public List<Circle> getCircles() {
		return circles;
	}

	public List<Polyline> getPolylines() {
		return polylines;
	}

	/** The marker whose info window is shown, or null. */
	public Marker getInfoWindowMarker() {
		return infoMarker;
	}
}
