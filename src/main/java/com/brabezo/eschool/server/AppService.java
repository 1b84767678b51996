/*
 * Service that, when created, starts the push SDK with the api_key from the manifest meta-data,
 * starts TCPService and requests the ad description. The reply arrives as MSG_AD_INFO on mHandler.
 * dealADInfo then downloads every ad image when the ad code differs from the one stored in
 * CfgProperties, and saves the new image names, count and code only after all downloads have
 * completed.
 */
package com.brabezo.eschool.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.baidu.android.pushservice.PushManager;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.ADInfo;
import com.brabezo.eschool.bean.ADInfoObj;
import com.brabezo.eschool.db.CfgProperties;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpFileCallbackAbs;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.util.FileUtils;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 应用后台服务：启动推送服务的绑定和语音 TCP 服务，更新广告图片
 */
public class AppService extends Service {

	private static final int MSG_AD_INFO = 1;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Acts only for MSG_AD_INFO with an arg1 of -49 and a result status of 0; any other
			// message is dropped.
			if (msg.what == MSG_AD_INFO && msg.arg1 == -49 && ((ADInfoObj) msg.obj).getStatus() == 0) {
				dealADInfo(((ADInfoObj) msg.obj).getResult());
			}
		}
	};

	public static void toStartService(Context context) {
		context.startService(new Intent(context, AppService.class));
	}

	public static void toStopService(Context context) {
		context.stopService(new Intent(context, AppService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		String apiKey = null;
		try {
			// A missing meta-data entry or a failed lookup leaves apiKey null, and startWork is
			// still called with it.
			apiKey = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("api_key");
		} catch (Exception e) {
			e.printStackTrace();
		}
		PushManager.startWork(getApplicationContext(), 0, apiKey);
		TCPService.toStartService(this);
		HttpHelper.getInstance().httpGetTask(new HttpDataCallback(mHandler, MSG_AD_INFO, ADInfoObj.class.getName()),
				new RequestParams("http://www.service.example/mobile/ad_info"));
	}

	/**
	 * 广告编号有变时下载全部广告图片，下载完后记下图片名、数量和编号（消息页的广告条读取）
	 */
	private void dealADInfo(final ADInfo ad) {
		final CfgProperties cfgP = CfgProperties.getInstance(this);
		// A code equal to the saved one means the last complete download was for this same ad set.
		if (ad.getCode() == cfgP.getInt("_ad_code")) {
			return;
		}
		// Counts the downloads still outstanding; with 3 images, the third onComplete brings it to
		// 0 and saves. onException does nothing, so if any image fails the code is not saved and
		// the next comparison differs again. A count of 0 starts nothing and saves nothing.
		final AtomicInteger left = new AtomicInteger(ad.getCount());
		for (int i = 0; i < ad.getCount(); i++) {
			HttpFileCallbackAbs cb = new HttpFileCallbackAbs() {
				@Override
				public void onProgressing(int progress) {
				}

				@Override
				public void onException(AppException e) {
				}

				@Override
				public void onComplete(Object resultObj) {
					if (left.decrementAndGet() == 0) {
						Properties ps = new Properties();
						ps.setProperty("KEY_AD_IMGS", ad.getImgNames());
						ps.setProperty("KEY_AD_COUNT", String.valueOf(ad.getCount()));
						ps.setProperty("_ad_code", String.valueOf(ad.getCode()));
						cfgP.set(ps);
					}
				}
			};
			HttpHelper.getInstance().downloadFileTask(cb, ad.getImgUrl(i), FileUtils.getFile("/eAnXin/cache/picture/ad", ad.getImgName(i)));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding returns null; the service is only started and stopped.
		return null;
	}
}
