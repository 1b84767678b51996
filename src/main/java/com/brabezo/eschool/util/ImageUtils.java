/*
 * Decodes an image file with downsampling based on AppData.WIDTH to reduce memory use.
 */
package com.brabezo.eschool.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brabezo.eschool.AppData;

import java.io.File;

/**
 * 图片工具
 */
public class ImageUtils {

	/** 按屏幕宽度缩小读取图片文件 */
	public static Bitmap getBitmapByFile(File file) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the size, so outWidth is known before any pixels are loaded.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		opts.inJustDecodeBounds = false;
		// The factor is the integer ratio of image width to AppData.WIDTH, with at least 1. A
		// 3000-pixel-wide file with WIDTH 1080 is decoded at sample size 2.
		opts.inSampleSize = AppData.WIDTH > 0 ? Math.max(1, opts.outWidth / AppData.WIDTH) : 1;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
	}
}
