/*
 * Parses, formats and describes dates, building a fresh SimpleDateFormat on every call so that no
 * formatter instance is ever shared between threads. Parsing failures become null, 0 or an empty
 * string instead of exceptions, and the relative-time helpers count whole minutes back from the
 * current clock.
 */
package com.brabezo.eschool.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

	public static final String sdLongDate = "yyyy-MM-dd HH:mm:ss";
	private static final String[] WEEK_CN = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/** 解析失败时为null */
	public static Date stringToDate(String s, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(s);
		} catch (Exception e) {
			return null;
		}
	}

	/** date为null时为"" */
	public static String dateToString(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}

	/** 按格式截取后的时间 */
	public static Date longToDate(long ms, String pattern) {
		// The round trip through the pattern drops every field the pattern lacks, so with
		// "yyyy-MM-dd" the result is midnight of that day.
		return stringToDate(dateToString(new Date(ms), pattern), pattern);
	}

	/** 毫秒数，解析失败为0 */
	public static long getLongWithString(String s, String pattern) {
		Date d = stringToDate(s, pattern);
		return d == null ? 0 : d.getTime();
	}

	public static String getNowLongDate() {
		return dateToString(new Date(), sdLongDate);
	}

	public static String getNowDay() {
		return dateToString(new Date(), "yyyy-MM-dd");
	}

	/** 友好时间：刚刚/x分钟前/今天 HH:mm/昨天 HH:mm/yyyy-MM-dd HH:mm */
	public static String getFriendlyTime(long ms) {
		// Integer division truncates, so 59 seconds ago gives 0 minutes and "刚刚". A time in the
		// future gives a negative value and also lands in "刚刚".
		long min = (System.currentTimeMillis() - ms) / 60000;
		if (min < 1) {
			return "刚刚";
		}
		if (min < 60) {
			return min + "分钟前";
		}
		Calendar c = Calendar.getInstance();
		// The calendar is reset to local midnight today, and that instant is the line between "今天"
		// and "昨天".
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long today = c.getTimeInMillis();
		String hm = dateToString(new Date(ms), "HH:mm");
		if (ms >= today) {
			return "今天 " + hm;
		}
		// Anything in the 24 hours before today's midnight counts as yesterday. For example, 23:10
		// yesterday, seen at 08:00 today, shows as "昨天 23:10".
		if (ms >= today - 86400000L) {
			return "昨天 " + hm;
		}
		return dateToString(new Date(ms), "yyyy-MM-dd HH:mm");
	}

	public static String getFriendlyTime(String s) {
		Date d = stringToDate(s, sdLongDate);
		// Text that cannot be parsed is returned trimmed instead of a relative time.
		return d == null ? StringUtils.trimNull(s) : getFriendlyTime(d.getTime());
	}

	/** "yyyy-MM-dd HH:mm:ss"→刚刚/x分钟前/x小时前/x天前 */
	public static String getDescriptionTimeFromTimestamp(String s) {
		Date d = stringToDate(s, sdLongDate);
		if (d == null) {
			return StringUtils.trimNull(s);
		}
		long min = (System.currentTimeMillis() - d.getTime()) / 60000;
		if (min < 1) {
			return "刚刚";
		}
		if (min < 60) {
			return min + "分钟前";
		}
		// 1439 minutes shows as "23小时前", and 1440 minutes shows as "1天前".
		if (min < 1440) {
			return min / 60 + "小时前";
		}
		return min / 1440 + "天前";
	}

	/** 日期对应的星期X */
	public static String getWeekOfDateCN(String s) {
		Date d = stringToDate(s, "yyyy-MM-dd");
		if (d == null) {
			return "";
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// Calendar numbers Sunday as 1, so subtracting 1 indexes WEEK_CN, which starts with
		// Sunday.
		return WEEK_CN[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** a不早于b时为true（"yyyy-MM-dd"） */
	public static boolean compareDateString(String a, String b) {
		Date da = stringToDate(a, "yyyy-MM-dd");
		Date db = stringToDate(b, "yyyy-MM-dd");
		// Equal dates give true, and if either string fails to parse the result is false.
		return da != null && db != null && !da.before(db);
	}
}
