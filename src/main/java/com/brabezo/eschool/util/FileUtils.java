/*
 * Resolves paths under AppData.SD_PATH, creates directories there, and measures, formats and
 * clears directory trees. createFile refuses to work unless external storage is reported mounted,
 * while getFile and createDirectory build paths without that check.
 */
package com.brabezo.eschool.util;

import android.os.Environment;

import com.brabezo.eschool.AppData;
import com.brabezo.eschool.logic.system.schools.common.PinChart;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件工具，目录均相对于SD卡根目录
 */
public class FileUtils {

	/** SD卡是否可用 */
	public static boolean checkSDCardExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static File createDirectory(String dir) {
		File f = new File(AppData.SD_PATH + dir);
		// The result of mkdirs is ignored, so the returned File may point at a directory that does
		// not exist.
		f.mkdirs();
		return f;
	}

	/** 确保目录存在并返回文件，无SD卡时为null */
	public static File createFile(String dir, String name) {
		if (!checkSDCardExists()) {
			return null;
		}
		return new File(createDirectory(dir), name);
	}

	public static File getFile(String dir, String name) {
		return new File(AppData.SD_PATH + dir, name);
	}

	/** 文件或目录的字节数 */
	public static double getDirSize(File f) {
		// listFiles gives null for a plain file, so the recursion stops there and adds the file's
		// length.
		File[] fs = f.listFiles();
		if (fs == null) {
			return f.length();
		}
		double size = 0;
		for (File c : fs) {
			size += getDirSize(c);
		}
		return size;
	}

	/** 大小文字，如"1.20MB" */
	public static String formatSize(double size) {
		String[] units = { "B", "KB", "MB", "GB" };
		int i = 0;
		// The value is divided until it drops below 1024 or reaches GB. For example, 1258291 bytes
		// becomes 1.20MB.
		while (size >= 1024 && i < units.length - 1) {
			size /= 1024;
			i++;
		}
		return new DecimalFormat("0.00").format(size) + units[i];
	}

	/** 删除目录下所有内容 */
	public static void deleteAllFile(File f) {
		File[] fs = f.listFiles();
		if (fs != null) {
			for (File c : fs) {
				// Children are emptied before being deleted, because a directory can only be
				// deleted once it is empty. The root passed in is kept.
				deleteAllFile(c);
				c.delete();
			}
		}
	}

	/** 四舍五入保留scale位小数 */
	public static double saveScale(double value, int scale) {
		// This delegates to PinChart.saveScale.
		return PinChart.saveScale(value, scale);
	}
}
