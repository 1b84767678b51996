/*
 * Lets the user pick a geofence centre by tapping the map and set its radius with a seek bar, then
 * passes latitude, longitude and radius to CardPosFenceAddActivity. A tap stores the point,
 * redraws the marker and circle, starts an asynchronous reverse-geocode whose callback fills the
 * address label, and sets clickFlag. The top bar's "下一步" button checks clickFlag before it moves
 * on. When the next screen returns RESULT_OK, this screen returns RESULT_OK to its own caller and
 * closes.
 */
package com.brabezo.eschool.logic.position;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.brabezo.eanxin.R;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.logic.system.map.AMapBaseMapActivityAbs;
import com.brabezo.eschool.logic.system.map.bean.MarkerInfo;
import com.brabezo.eschool.logic.terminal.fence.CardPosFenceAddActivity;

/**
 * 
 * @Description 电子围栏地图路径页面
 * @file: AddFenceMapActivity.java
 * @category com.brabezo.eschool.logic.position
 *
 */
public class AddFenceMapActivity extends AMapBaseMapActivityAbs implements GeocodeSearch.OnGeocodeSearchListener{

	/**
	 * Request code for the next screen, matched again in onActivityResult.
	 */
	private final int FENCE_RESULT_DATA = 1;	
	private Circle	yuan = null;
	private LatLng mLatLng = new LatLng(MAP_DEFAULT_LAT, MAP_DEFAULT_LON);//默认
	private Marker mMarker;
	/**
	 * Radius in metres. It stays 800 until the seek bar first moves, and from then on it is
	 * progress * 10 + 500.
	 */
	private int radius = 800;//默认参数
	/**
	 * Holds radius / 1001 as of the last zoom change: 0 for radii up to 1000, 1 for 1001 to 2001,
	 * and so on.
	 */
	private int radiusBand = 0;
	private boolean clickFlag;//是否已经点击地图确定中心点(或已知中心点)
	
	private GeocodeSearch geocoderSearch;//地图地址解析
	/**自定义地图覆盖物**/
	private RelativeLayout fenceView;
	private TextView codeTV, radiusTV;
	private SeekBar sbRadius;
	private String addressName;
	
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//初始化头部控件
		fenceView = (RelativeLayout) LayoutInflater.from(mApplication).inflate(R.layout.map_add_fence, null);
		// Lays the fence header over the base activity's content at full width and wrapped height.
		addContentView(fenceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		initTopBar();
		findViewById(R.id.map_main_ll).setVisibility(View.GONE);
		
		// Has to run after fenceView is inflated, because init looks up the seek bar and labels
		// inside it.
		init();
	}
	
	private void initTopBar() {
		mTopBar = new TopBar(this, fenceView);
		mTopBar.setPathName("电子围栏");
		mTopBar.setSubmitClickListenter("下一步", new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				// clickFlag becomes true only in the map click handler, so the user must tap the
				// map before going on.
				if (clickFlag) {
				    //地址设置
					Intent intent = new Intent();
					intent.setClass(AddFenceMapActivity.this, CardPosFenceAddActivity.class);
					Bundle bundle = new Bundle();
					// Coordinates and radius are put into the bundle as strings built by
					// concatenation.
					bundle.putString("lat", mLatLng.latitude+"");
					bundle.putString("lon", mLatLng.longitude+"");
					bundle.putString("radius", radius+"");
					intent.putExtras(bundle);
					startActivityForResult(intent, FENCE_RESULT_DATA);
				} else {
					AddFenceMapActivity.this.showLongCenterToast( "请点击地图确定中心点");
				}
			}
		});
	}
	
	private void init(){
		sbRadius = (SeekBar) fenceView.findViewById(R.id.map_fence_seek);
		codeTV = (TextView) fenceView.findViewById(R.id.map_fence_code);
		radiusTV = (TextView) fenceView.findViewById(R.id.map_fence_radius);
		
		sbRadius.setOnSeekBarChangeListener(sbListener);
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		aMap.setOnMapClickListener(mapClickListener);
		
		showLongCenterToast("请点击地图设定围栏中心点");
		createHandler();
		// Waits 300 ms before setting the base class's locationIsStop flag and calling
		// clickLocation, so setup has finished first.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				locationIsStop = true;
				clickLocation();
			}
		},300);
	}
	
	private SeekBar.OnSeekBarChangeListener sbListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			
			// Maps progress linearly: progress 0 gives 500 m, and progress 50 gives 1000 m.
			radius = progress * 10 + 500;
			// The circle stays null until the first map tap, so before that only the label
			// changes.
			if (yuan != null) {
				yuan.setRadius(radius);
			}
			radiusTV.setText("半径:" + radius + "m");
			
			// Zooms one step whenever the radius crosses a band. For example, progress 50 to 51
			// takes the radius from 1000 to 1010 and the band from 0 to 1, so the map zooms out;
			// going back to 1000 zooms in. A jump across several bands still moves only one zoom
			// level.
			if (radius/1001 != radiusBand) {
				if (radius/1001 > radiusBand) { //变小
					changeCamera(CameraUpdateFactory.zoomOut(), null);
				} else { //变大
					changeCamera(CameraUpdateFactory.zoomIn(), null);
				}
				radiusBand = radius/1001;
			}
		}
	};
	
	AMap.OnMapClickListener mapClickListener = new AMap.OnMapClickListener() {
		@Override
		public void onMapClick(LatLng latLng) {
			mLatLng = latLng;
			showMarker();
			getAddress(new LatLonPoint(mLatLng.latitude, mLatLng.longitude));			
			// Set right after the geocode request is sent, so "下一步" works before the address
			// arrives.
			clickFlag = true;
		}
	};
	
	public void getAddress(final LatLonPoint latLonPoint) {	
        // Searches within 200 metres of the point, using the AMAP coordinate system.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        //异步返回
        geocoderSearch.getFromLocationAsyn(query);
    }
	
	private void showMarker(){
		// Clearing the map removes the previous marker and circle, so only one of each stays
		// visible.
		aMap.clear();
		mMarker = showMarker(new MarkerInfo(mLatLng.latitude, mLatLng.longitude, null, null), 
				BitmapDescriptorFactory.defaultMarker(0), true);
		// The circle takes the current radius, so a radius chosen before the first tap is kept.
		yuan = drawCircle(mLatLng , radius);
		
	}
	/**
	 * 监听返回结果
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		switch (requestCode){
			case FENCE_RESULT_DATA:
				// Only RESULT_OK closes this screen; any other result leaves the user on the map
				// to choose again.
				if (resultCode == RESULT_OK){ 
					Intent it = new Intent();
					setResult(RESULT_OK, it);
					finishSelf();			
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onInfoWindowClick(Marker arg0) {
		
	}

	@Override
	public void onMarkerClickListener(Marker arg0) {
		
	}

	@Override
	public View getMyInfoWindow(Marker arg0) {
		return null;
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
		// Only rCode 0 updates the label; on any other code or a missing address, the previous
		// text stays.
		if(rCode==0){
			if(regeocodeResult!=null&&regeocodeResult.getRegeocodeAddress()!=null
					&&regeocodeResult.getRegeocodeAddress().getFormatAddress()!=null){
				// Adds "附近" ("nearby") after the formatted address.
				addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress()+"附近";
				codeTV.setText(addressName);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen through finishSelf; returning false leaves every key
		// unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishSelf();
		}
		return false;
	}
	@Override
	public void onBackPressed() {
		finishSelf();
	}
	
}
