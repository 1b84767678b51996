package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the AMap SDK's offline-map manager: lists a few provinces and cities; a download of a
 * listed city reports its progress up to 100 on the main thread (no map data is fetched), and of any
 * other name {@link #ERROR}.
 */
public class OfflineMapManager {

	public static final int ERROR = -1;
	private static final int LOADING = 0;

	public interface OfflineMapDownloadListener {
		void onDownload(int status, int completeCode, String downName);
	}

	private final OfflineMapDownloadListener listener;

	public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
		this.listener = listener;
	}

	public List<OfflineMapProvince> getOfflineMapProvinceList() {
		return Arrays.asList(
				new OfflineMapProvince("北京市", "北京市", 52428800L),
				new OfflineMapProvince("上海市", "上海市", 44040192L),
				new OfflineMapProvince("广东省", "广州市", 41943040L, "深圳市", 36700160L, "珠海市", 9437184L));
	}

	public void downloadByCityName(String cityName) {
		for (OfflineMapProvince province : getOfflineMapProvinceList()) {
			for (OfflineMapCity city : province.getCityList()) {
				if (city.getCity().equals(cityName)) {
					// The four progress reports are all posted at once, with no delay, whereas the
					// SDK reports progress as the download proceeds.
					for (int done = 25; done <= 100; done += 25) {
						report(LOADING, done, cityName);
					}
					return;
				}
			}
		}
		report(ERROR, 0, cityName);
	}

	private void report(final int status, final int completeCode, final String cityName) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onDownload(status, completeCode, cityName);
				}
			}
		});
	}
}
