/*
 * Lists the AMap SDK's offline map provinces as groups, with their cities as children in an
 * expandable list, and each city row has a download button. The OfflineMapManager is created with
 * this activity as its download listener, so progress and failures come back through onDownload as
 * toasts. The province list is fetched once in onCreate, and the adapter reads it directly for
 * every count and view.
 */
package com.brabezo.eschool.logic.system.map;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.brabezo.eanxin.R;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.util.FileUtils;

import java.util.List;

/**
 * 离线地图：按省列出地图提供的城市离线包，点击下载
 */
public class OffLineAMapActivity extends BaseActivity implements OfflineMapManager.OfflineMapDownloadListener {
	private OfflineMapManager mManager;
	private List<OfflineMapProvince> mProvinces;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_more_offlinemap);
		mTopBar = new TopBar(this);
		mTopBar.setPathName("离线地图");
		mManager = new OfflineMapManager(this, this);
		mProvinces = mManager.getOfflineMapProvinceList();
		((ExpandableListView) findViewById(R.id.more_off_line_city)).setAdapter(new CityAdapter());
	}

	@Override
	public void onDownload(int status, int completeCode, String downName) {
		// An error status shows a failure toast. Any other status shows the city name followed by
		// completeCode as a percentage, such as "name 45%".
		showShortToast(status == OfflineMapManager.ERROR ? downName + "离线地图下载失败" : downName + " " + completeCode + "%");
	}

	private class CityAdapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			return mProvinces.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mProvinces.get(groupPosition).getCityList().size();
		}

		@Override
		public OfflineMapProvince getGroup(int groupPosition) {
			return mProvinces.get(groupPosition);
		}

		@Override
		public OfflineMapCity getChild(int groupPosition, int childPosition) {
			return mProvinces.get(groupPosition).getCityList().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are just positions and hasStableIds is false, so the list does not rely on them
			// across data changes.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.offlinemap_group, parent, false);
			}
			((TextView) convertView.findViewById(R.id.group_text)).setText(getGroup(groupPosition).getProvinceName());
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.offlinemap_child, parent, false);
			}
			// The click listener is replaced on every bind and captures the city now shown, so a
			// recycled row never downloads the city it showed before.
			final OfflineMapCity city = getChild(groupPosition, childPosition);
			((TextView) convertView.findViewById(R.id.city_name)).setText(city.getCity());
			((TextView) convertView.findViewById(R.id.city_size)).setText(FileUtils.formatSize(city.getSize()));
			convertView.findViewById(R.id.city_down).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Progress for this download arrives through onDownload.
					mManager.downloadByCityName(city.getCity());
				}
			});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Returning true lets a city row take clicks.
			return true;
		}
	}
}
