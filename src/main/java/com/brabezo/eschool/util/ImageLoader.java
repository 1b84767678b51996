/*
 * Loads network images into ImageViews, looking first in a shared in-memory LRU cache, then in a
 * file cache, then on the network through HttpHelper. Lookups that miss the memory cache run on a
 * pool of three threads, and the result is posted back to the main looper. Each view's tag holds
 * the URL it last asked for, so a late result meant for a view that has since been reused is
 * dropped. getInstance creates a default instance on first use if init has not been called.
 */
package com.brabezo.eschool.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppData;
import com.brabezo.eschool.http.HttpHelper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片异步加载：内存缓存 + 文件缓存(文件名为url的hashCode)
 */
public class ImageLoader {

	private static ImageLoader instance;
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	private static final Handler uiHandler = new Handler(Looper.getMainLooper());
	/**
	 * The 4 MB budget is counted in bitmap bytes, and the cache is static, so every loader and
	 * Utils.loadHeadImage share it.
	 */
	private static final LruCache<String, Bitmap> memCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private int defaultResId;
	private String cacheDir;

	public static void init(Context context, int defaultResId, String cacheDir) {
		instance = new ImageLoader();
		instance.defaultResId = defaultResId;
		instance.cacheDir = cacheDir;
	}

	public static ImageLoader getInstance() {
		if (instance == null) {
			init(null, R.drawable.default_userface, AppData.SD_PATH + "/eAnXin/cache/picture");
		}
		return instance;
	}

	public void loadImage(String url, ImageView iv) {
		// The cache file is named by the URL's hashCode, so two URLs with the same hash share one
		// file.
		show(url, new File(cacheDir, String.valueOf(url.hashCode())), iv, defaultResId);
	}

	/** 加载url到iv：先内存，再文件，最后网络(并存入文件)；加载中及失败时显示defRes */
	static void show(final String url, final File file, final ImageView iv, final int defRes) {
		// The tag is set before anything else so that the check on the main thread can tell
		// whether this view still wants this URL.
		iv.setTag(url);
		Bitmap bm = memCache.get(url);
		if (bm != null) {
			iv.setImageBitmap(bm);
			return;
		}
		// The default image shows while loading, and stays if every source fails.
		iv.setImageResource(defRes);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap b = file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
				if (b == null) {
					try {
						b = HttpHelper.getInstance().getNetBitmap(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Only an image fetched from the network is written to the file cache, and its
					// directory is created first.
					if (b != null && file != null) {
						file.getParentFile().mkdirs();
						Utils.saveBitmap(b, file);
					}
				}
				if (b != null) {
					memCache.put(url, b);
				}
				final Bitmap result = b;
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// A view that has since been tagged with another URL, or with "" by
						// Utils.loadHeadImage, keeps what it shows now.
						if (url.equals(iv.getTag()) && result != null) {
							iv.setImageBitmap(result);
						}
					}
				});
			}
		});
	}
}
