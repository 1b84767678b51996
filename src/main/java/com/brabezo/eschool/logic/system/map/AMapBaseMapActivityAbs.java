/*
 * Abstract map screen on the AMap SDK that subclasses extend to show markers, routes, circles and
 * the device location. onCreate inflates the map layout, forwards the MapView lifecycle, wires the
 * zoom and location buttons and animates to the default point at zoom 16. It also registers this
 * activity as the marker-click, info-window and route-search listener. Subclasses supply the info
 * window view and the marker-click handling. Location is switched on and off through locaListener,
 * which makes this activity the map's LocationSource. The map then drives activate and deactivate,
 * and fixes flow back through onLocationChanged into location().
 */
package com.brabezo.eschool.logic.system.map;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.brabezo.eanxin.R;
import com.brabezo.eschool.logic.system.map.bean.MarkerInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unused")
public abstract class AMapBaseMapActivityAbs extends BaseMapActivityAbs implements View.OnClickListener, AMap.OnMarkerClickListener,
		AMapLocationListener, LocationSource, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, RouteSearch.OnRouteSearchListener, AMap.CancelableCallback {

	/**
	 * Needs every activity lifecycle call forwarded (onCreate, onResume, onPause,
	 * onSaveInstanceState, onDestroy), which the overrides below do.
	 */
	protected MapView mapView;
	protected UiSettings mUiSettings;
	protected AMap aMap;
	
	protected LatLng llDefault ;// 默认坐标

	protected MarkerInfo info;

	private ImageButton minusBtn, addBtn;

	private ImageButton locationBtn;

	protected LinearLayout fenceLL;

	protected LinearLayout locusLL;

	protected LinearLayout orientLL;
	

	protected ImageButton mImageButon;

	protected ImageButton ImageButon;

	protected ImageView fenceImageButton;

	protected ImageView locusImageButton;

	protected ImageView orientImageButton;

	protected TextView fenceTV;

	protected TextView locusTV;

	protected TextView orientTV;

	boolean isFirstLoc = true;

	/**
	 * Toggle state for the location button: true means the next tap turns location on; the
	 * listener flips it after each tap.
	 */
	protected boolean isdingwei = true;

	/**
	 * One-shot request: when true, the next location callback clears it and switches location off,
	 * so only one fix is kept.
	 */
	protected boolean locationIsStop = false;

	protected LinearLayout mapMainLL;

	protected static final int MSG_ORIENT_CIRCLE_ZOOMING = 10;

	/**
	 * Read in showDayLineMarker by point index for the middle points only, so it must hold more
	 * than iList.size() - 2 entries; true gives marker hue 210, false gives hue 0.
	 */
	protected boolean[] isAm;

	protected WalkRouteResult walkRouteResult;
	/**
	 * Kept so that a new walk result removes the previous overlay and only one route is on the
	 * map.
	 */
	private WalkRouteOverlay walkRouteOverlay;
	protected RouteSearch routeSearch;
	/**
	 * Set in activate and cleared in deactivate; while null, location callbacks are ignored.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy aMapManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the layout must be set before findViewById, and mapView.onCreate must run
		// before getMap. init must finish before initMap, because initMap relies on the map and
		// the UI settings.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_main);
		createHandler();
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		mUiSettings = aMap.getUiSettings();
		init();
		initMap();
	}

	private void init() {
		minusBtn = (ImageButton) findViewById(R.id.map_minus);
		addBtn = (ImageButton) findViewById(R.id.map_add);
		locationBtn = (ImageButton) findViewById(R.id.map_location);
		orientImageButton = (ImageView) findViewById(R.id.map_main_imagebutton_orient);
		locusImageButton = (ImageView) findViewById(R.id.map_main_imagebutton_locus);
		fenceImageButton = (ImageView) findViewById(R.id.map_main_imagebutton_fence);
		orientLL = (LinearLayout) findViewById(R.id.map_main_linerlayout_orient);
		locusLL = (LinearLayout) findViewById(R.id.map_main_linerlayout_locus);
		fenceLL = (LinearLayout) findViewById(R.id.map_main_linerlayout_fence);
		mapMainLL = (LinearLayout) findViewById(R.id.map_main_ll);
		// Each tab's label is taken as child 1 of its LinearLayout, so the layout must keep the
		// TextView at that position.
		orientTV = (TextView) orientLL.getChildAt(1);
		locusTV = (TextView) locusLL.getChildAt(1);
		fenceTV = (TextView) fenceLL.getChildAt(1);
		// The orient tab starts out highlighted, matching what orientClick sets.
		orientTV.setTextColor(Color.rgb(66, 171, 235));

		addBtn.setOnClickListener(this);
		minusBtn.setOnClickListener(this);
		locationBtn.setOnClickListener(locaListener);
	}

	private void initMap() {
		llDefault = new LatLng(MAP_DEFAULT_LAT, MAP_DEFAULT_LON);
		// Animates with a null callback, so onFinish, and with it controlZoomShow, does not run
		// for this move.
		changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(llDefault,
							16, 0, 0)), null);
		// Inflater for subclasses, built here because the base class only declares it.
		mInflater = LayoutInflater.from(getApplicationContext());
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
		// Cached for controlZoomShow, which compares the camera zoom against these limits.
		maxZoomLevel = aMap.getMaxZoomLevel();
		minZoomLevel = aMap.getMinZoomLevel();
		// The SDK's own zoom controls are hidden because map_add and map_minus replace them.
		mUiSettings.setZoomControlsEnabled(false);
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
	}

	@Override
	public void onClick(View v) {
		// The zoom buttons animate one level with a null callback, so the CancelableCallback
		// methods of this class are not invoked for them.
		switch (v.getId()) {
		case R.id.map_add:
			changeCamera(CameraUpdateFactory.zoomIn(), null);
			break;
		case R.id.map_minus:
			changeCamera(CameraUpdateFactory.zoomOut(), null);
			break;
		default:
			break;
		}
	}

	/**
	 * Each of the three tab handlers gives the chosen tab its _pre drawable and the blue text
	 * rgb(66,171,235), and resets the other two to their plain drawables and grey
	 * rgb(100,100,100).
	 */
	public void orientClick(View v) {
		orientImageButton.setImageResource(R.drawable.item_map_pre);
		locusImageButton.setImageResource(R.drawable.item_locus);
		fenceImageButton.setImageResource(R.drawable.item_fence);
		orientTV.setTextColor(Color.rgb(66, 171, 235));
		locusTV.setTextColor(Color.rgb(100, 100, 100));
		fenceTV.setTextColor(Color.rgb(100, 100, 100));
    	
    }

    public void locusClick(View v) {
    	locusImageButton.setImageResource(R.drawable.item_locus_pre);
		fenceImageButton.setImageResource(R.drawable.item_fence);
		orientImageButton.setImageResource(R.drawable.item_map);
		orientTV.setTextColor(Color.rgb(100, 100, 100));
		locusTV.setTextColor(Color.rgb(66, 171, 235));
		fenceTV.setTextColor(Color.rgb(100, 100, 100));
    }

    public void fenceClick(View v) {
    	fenceImageButton.setImageResource(R.drawable.item_fence_pre);
		locusImageButton.setImageResource(R.drawable.item_locus);
		orientImageButton.setImageResource(R.drawable.item_map);
		orientTV.setTextColor(Color.rgb(100, 100, 100));
		locusTV.setTextColor(Color.rgb(100, 100, 100));
		fenceTV.setTextColor(Color.rgb(66, 171, 235));
	}

	private float maxZoomLevel;
	private float minZoomLevel;

	@Override
	public void onCancel() {
		
	}

	@Override
	public void onFinish() {
		controlZoomShow();
	}

	/**
	 * Both buttons are enabled only when the zoom is strictly between the limits. At exactly max
	 * only the plus button is disabled, and at exactly min only the minus button. For example,
	 * with min 3 and max 19, zoom 19 disables plus and leaves minus as it was. The comparisons are
	 * exact float equality.
	 */
	protected void controlZoomShow() {
		float currentZoomLevel = aMap.getCameraPosition().zoom;
		if (currentZoomLevel < maxZoomLevel
				&& currentZoomLevel > minZoomLevel) {
			addBtn.setEnabled(true);
			minusBtn.setEnabled(true);
		}
		if (currentZoomLevel == maxZoomLevel) {
			addBtn.setEnabled(false);
		}
		if (currentZoomLevel == minZoomLevel) {
			minusBtn.setEnabled(false);
		}
	}

	protected View.OnClickListener locaListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// setMyLocationEnabled receives isdingwei before it is flipped: true turns location on
			// with a blue icon, false turns it off with a black icon.
			if (isdingwei) {
				// Reset on every switch-on.
				isFirstLoc = true;
				aMap.setLocationSource(AMapBaseMapActivityAbs.this);// 设置定位监听
				
				aMap.setMyLocationEnabled(isdingwei);
				locationBtn.setImageResource(R.drawable.map_target_blue);
				isdingwei = false;
			} else {
				aMap.setLocationSource(AMapBaseMapActivityAbs.this);// 设置定位监听
				aMap.setMyLocationEnabled(isdingwei);
				locationBtn.setImageResource(R.drawable.map_target_black);
				isdingwei = true;
			}
		}
	};

	/**
	 * Runs the toggle without a tap; callers set isdingwei to false first to force the switch-off
	 * branch.
	 */
	public void clickLocation() {
		locaListener.onClick(locationBtn);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		onMarkerClickListener(marker);
		// Returning false leaves the map's default marker handling in place after the subclass
		// hook runs.
		return false;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return getMyInfoWindow(marker);
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}
	
	public abstract View getMyInfoWindow(Marker marker); 
	
	public abstract void onMarkerClickListener(Marker marker);
	/**
	 * 1 selects bus, 2 driving and 3 walking routes; the default is walking.
	 */
	public int routeType = 3;

	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		// The progress dialog opened here is closed in onWalkRouteSearched when the asynchronous
		// result arrives.
		showProdialog(null, "数据加载中,请稍后....", null);
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				startPoint, endPoint);
		if (routeType == 1) {// 公交路径规划
			RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(
					fromAndTo, 0, "北京", 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市区号，第四个参数表示是否计算夜班车，0表示不计算
			routeSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询

		} else if (routeType == 2) {// 驾车路径规划
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
					fromAndTo, 0, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
			routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
		} else if (routeType == 3) {// 步行路径规划
			RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(
					fromAndTo, 0);
			routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
		}
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
		
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
		hideProdialog();
		// rCode 0 is success. Only the first path is drawn. A success with no paths shows "no such
		// route", and any other code shows "route query failed".
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				walkRouteResult = result;
				final WalkPath walkPath = walkRouteResult.getPaths().get(0);
				if (walkRouteOverlay != null)
					walkRouteOverlay.removeFromMap();
				walkRouteOverlay = new WalkRouteOverlay(this,
						aMap, walkPath, walkRouteResult.getStartPos(),
						walkRouteResult.getTargetPos());
				walkRouteOverlay.addToMap();
				walkRouteOverlay.zoomToSpan();
			} else {
				showLongToast("无此路线");
			}
		} else {
			showLongToast("查询路线失败");
		}
	}

	// 绘制圆形覆盖物
	protected Circle drawCircle(LatLng llCircle,double cRadius) {
		// Stroke and fill use the same blue, with alpha 204 (about 80%) for the stroke and 51
		// (about 20%) for the fill. The Circle is returned so the caller can move or remove it.
		return aMap.addCircle(new CircleOptions()
				.center(llCircle)
				.radius(cRadius)
				.strokeColor(Color.argb(204, 44, 169, 238))
				.fillColor(Color.argb(51, 44, 169, 238))
				.strokeWidth(2));		
	}

	protected void drawRoute(List<MarkerInfo> lineList) {
		aMap.addPolyline(new PolylineOptions()
				.addAll(new LatLngIterable(lineList)).width(10)
				.setDottedLine(false).geodesic(true)
				.color(Color.argb(255, 44, 169, 238)));
	}

	/**
	 * Adapts a MarkerInfo list to LatLng points without copying; the list is read live on each
	 * step.
	 */
	public class LatLngIterable implements Iterable<LatLng> {

		List<MarkerInfo> lineList;

		public LatLngIterable(List<MarkerInfo> lineList) {
			this.lineList = lineList;
		}

		@Override
		public Iterator<LatLng> iterator() {
			return new Iterator<LatLng>() {
				private int index = 0;

				@Override
				public boolean hasNext() {
					return index < lineList.size();
				}

				@Override
				public LatLng next() {
					// Java evaluates the arguments left to right, so both getLat and getLon read
					// the same element before index++ moves on.
					return new LatLng(lineList.get(index).getLat(),
							lineList.get(index++).getLon());
				}

				@Override
				public void remove() {
				}
			};
		}
	}
	/**
	 * Adds a fixed, non-draggable marker with a title and no snippet; with isCenter it also
	 * animates to that point at zoom 16.
	 */
	public Marker showMarker(MarkerInfo info,BitmapDescriptor image,boolean isCenter){
		LatLng ll =  new LatLng(info.getLat(),info.getLon());
		Marker marker = aMap.addMarker(new MarkerOptions()
		.title(info.getTitle())
		.snippet(null)
		.position(ll)
		.icon(image)
		.draggable(false));
		if (isCenter) {
			changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
					ll, 16, 0, 0)), null);
		}
		return marker;
	}
	
	public List<Marker> showDayLineMarker(List<MarkerInfo> iList){
		// The map is cleared even for null or empty input, which then returns null.
		aMap.clear();
		if (iList == null || iList.size() == 0)
			return null;
		aMap.clear();
		List<Marker> list = new ArrayList<Marker>();
		int i = 0;
		Marker mk;
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		for (MarkerInfo m : iList) {
			// Icons go by position: the first point gets R.drawable.end, the last gets
			// R.drawable.start, and the rest get hue markers from isAm. With four points: end,
			// isAm[1], isAm[2], start. A single point gets the end icon.
			if (i == 0) {
				mk = showMarker(m,BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.end)), false);
			}else if(i == iList.size() - 1){
				mk = showMarker(m,BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.start)), false);
			}else {
				mk = showMarker(m,BitmapDescriptorFactory.defaultMarker(isAm[i] ? 210 : 0), false);
			}
			list.add(mk);
			bounds.include(new LatLng(m.getLat(), m.getLon()));
			i++;
		}
		drawRoute(iList);	
		// Jumps without animation so that every point fits, with 150 pixels of padding.
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 150));
		
		return list;
	}
	
	protected void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		// All animated camera moves in this class take 300 ms.
		aMap.animateCamera(update, 300, callback);

	}

	/**
	 * 定位成功后回调函数
	 */
	public void onLocationChanged(AMapLocation aLocation) {
		if (mListener != null) {
			// A fix with zero latitude or longitude counts as failure and shows a permission hint
			// instead of the blue dot; location() is called in both cases.
			if (aLocation.getLongitude() != 0
					&& aLocation.getLatitude() != 0) {
				mListener.onLocationChanged(aLocation);// 显示系统小蓝点
				
			}else {
				showLongCenterToast("定位失败,检查是否禁止了权限?");
			}
			location(aLocation);
		}
	}

	/**
	 * Plain platform location callbacks are ignored; updates arrive through the AMapLocation
	 * overload.
	 */
	public void onLocationChanged(Location location) {
	}

	public void location(AMapLocation location) {
		// Consumes the one-shot stop request: clearing the flag and forcing isdingwei to false
		// makes clickLocation take the switch-off branch.
		if (locationIsStop) {
			locationIsStop = false;
			isdingwei = false;
			clickLocation();
		}
	}

	/**
	 * 激活定位
	 */
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// The manager is created once per activation; a repeat call with a manager already present
		// only replaces the listener.
		if (aMapManager == null) {
			aMapManager = LocationManagerProxy.getInstance(this);
			/*
			 * 第一个参数是定位provider，第二个参数时间最短是2000毫秒，第三个参数距离间隔单位是米，第四个参数是定位监听者
			 */
			aMapManager.requestLocationData(
					"lbs", 2000, 10, this);

		}
	}

	/**
	 * 停止定位
	 */
	public void deactivate() {
		mListener = null;
		if (aMapManager != null) {
			aMapManager.removeUpdates(this);
			aMapManager.destroy();
		}
		// Nulled so that the next activate builds and requests from a fresh manager.
		aMapManager = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Forces location off whenever the screen stops.
		isdingwei = false;
		clickLocation();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
