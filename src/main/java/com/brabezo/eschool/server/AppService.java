package com.brabezo.eschool.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.baidu.android.pushservice.PushManager;

/**
 * 应用后台服务：启动推送服务的绑定和语音 TCP 服务
 */
public class AppService extends Service {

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
			apiKey = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("api_key");
		} catch (Exception e) {
			e.printStackTrace();
		}
		PushManager.startWork(getApplicationContext(), 0, apiKey);
		TCPService.toStartService(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
