/*
 * Sets up app-wide state when the process starts and then serves as the shared access point for
 * it. onCreate stores screen metrics and the storage root in AppData statics and creates the
 * database tables. The current user is loaded lazily from the local user table. The terminal id
 * taken from that user keys per-terminal config values such as the sync badge. exitApp closes
 * every activity tracked by AppManager before stopping the two background services.
 */
package com.brabezo.eschool;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.brabezo.eschool.bean.User;
import com.brabezo.eschool.db.CfgProperties;
import com.brabezo.eschool.db.ManageDBPO;
import com.brabezo.eschool.db.UserPO;
import com.brabezo.eschool.server.AppService;
import com.brabezo.eschool.server.TCPService;
import com.brabezo.eschool.util.FileUtils;
import com.brabezo.eschool.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 全局应用程序类：数据库、当前用户、配置、缓存和退出
 */
public class AppContext extends Application {
	/**
	 * Assigned in onCreate, so getInstance returns null until the platform has created the
	 * application.
	 */
	private static AppContext instance;
	private User user;
	/**
	 * Held only in memory, so values are lost when the process ends.
	 */
	private final Map<String, Object> cacheMap = new HashMap<String, Object>();

	public static AppContext getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		AppData.DENSITY = dm.density;
		AppData.WIDTH = dm.widthPixels;
		AppData.SD_PATH = Environment.getExternalStorageDirectory().getPath();
		// 建表
		ManageDBPO dbPO = new ManageDBPO(this);
		// Opens the helper only to create tables, then closes it right away.
		dbPO.onInit();
		dbPO.close();
	}

	/**
	 * 当前用户，首次取时读最后登录的记录
	 */
	public User getCurrentUser() {
		// If the lookup returns null, user stays null and the next call queries the table again.
		if (user == null) {
			UserPO uPO = new UserPO(this);
			user = uPO.getUser();
			uPO.close();
		}
		return user;
	}

	public String getNowTid() {
		return getCurrentUser().getNowTid();
	}

	public PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to an empty PackageInfo so callers get an object instead of an exception.
			return new PackageInfo();
		}
	}

	public CfgProperties getCfgProperties() {
		return CfgProperties.getInstance(this);
	}

	public String getProperty(String key) {
		return getCfgProperties().get(key);
	}

	public void setProperty(String key, String value) {
		getCfgProperties().set(key, value);
	}

	public Object getCacheMapValue(String key) {
		return cacheMap.get(key);
	}

	public void setCacheMapValue(String key, Object value) {
		cacheMap.put(key, value);
	}

	/**
	 * 当前终端的数据同步状态，按终端保存
	 */
	public void setBadge(int badge) {
		// The key joins a fixed prefix with the terminal id. For example, terminal "12" gives
		// "sync_badge12", so each terminal keeps its own badge.
		setProperty("sync_badge" + getNowTid(), String.valueOf(badge));
	}

	public int getBadge() {
		return StringUtils.string2int(getProperty("sync_badge" + getNowTid()));
	}

	public File getIconFile(String name) {
		return FileUtils.createFile("/eAnXin/file", name);
	}

	public File getVoiceFile(String name) {
		return FileUtils.createFile("/eAnXin/voice", name);
	}

	public int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	public void exitApp() {
		AppManager.getInstance().finishAllActivity();
		AppService.toStopService(this);
		TCPService.toStopService(this);
	}
}
