package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the AMap SDK's offline-map manager: lists a few provinces and cities; a download
 * cannot happen on this host, so it is answered on the main thread with status {@link #ERROR}.
 */
public class OfflineMapManager {

	public static final int ERROR = -1;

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

	public void downloadByCityName(final String cityName) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onDownload(ERROR, 0, cityName);
				}
			}
		});
	}
}
