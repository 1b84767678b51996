package com.amap.api.maps.offlinemap;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the AMap SDK's offline-map province: a name and its city packages. */
public class OfflineMapProvince {

	private final String provinceName;
	private final List<OfflineMapCity> cityList = new ArrayList<>();

	OfflineMapProvince(String provinceName, Object... citiesAndSizes) {
		this.provinceName = provinceName;
		for (int i = 0; i < citiesAndSizes.length; i += 2) {
			cityList.add(new OfflineMapCity((String) citiesAndSizes[i], (Long) citiesAndSizes[i + 1]));
		}
	}

	public String getProvinceName() {
		return provinceName;
	}

	public List<OfflineMapCity> getCityList() {
		return cityList;
	}
}
