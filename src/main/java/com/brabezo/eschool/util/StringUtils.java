/*
 * String helpers that turn null, blank or malformed input into "", 0 or empty arrays instead of
 * throwing. They also check phone-number formats, turn day digits into weekday names and read the
 * "status" field from a JSON reply.
 */
package com.brabezo.eschool.util;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 字符串工具
 */
public class StringUtils {

	private static final String[] WEEK = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

	/** null或空白串 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** null转为"" */
	public static String trimNull(String s) {
		return s == null ? "" : s.trim();
	}

	/** 转int，无效时为0 */
	public static int string2int(String s) {
		try {
			// Null input throws inside the try block, so null, like text that is not a number,
			// gives 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 转double，无效时为0 */
	public static double string2double(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 按";"拆分 */
	public static String[] string2array(String s) {
		return isEmpty(s) ? new String[0] : s.split(";");
	}

	/** 按分隔符拆分 */
	public static String[] splitBy(String s, String sep) {
		// Pattern.quote treats the separator literally, so "|" or "." work. Null input gives an
		// array holding one empty string.
		return trimNull(s).split(Pattern.quote(sep));
	}

	/** 星期数字串转文字，如"135"→"周一 周三 周五" */
	public static String string2week(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : trimNull(s).toCharArray()) {
			if (c >= '1' && c <= '7') {
				// Digits outside 1 to 7 are skipped, so "1x9" gives "周一".
				sb.append(WEEK[c - '1']).append(' ');
			}
		}
		return sb.toString().trim();
	}

	/** 超过n个字时截断 */
	public static String truncate(String s, int n) {
		s = trimNull(s);
		// The result can be n+3 characters long because "..." is appended after the first n.
		return s.length() > n ? s.substring(0, n) + "..." : s;
	}

	/** 取JSON顶层的status值，无则为"" */
	public static String status(String json) {
		try {
			// optString gives "" when the key is absent. Text that is not a JSON object throws and
			// also gives "".
			return new JSONObject(json).optString("status");
		} catch (Exception e) {
			return "";
		}
	}

	/** 号码长度是否合理 */
	public static boolean isPhoneLen(int len) {
		return len >= 3 && len <= 15;
	}

	/** 手机号码：1开头11位 */
	public static boolean isPhoneNumberValid(String s) {
		// matches needs the whole string to fit, so "13800000000" passes but "+8613800000000" does
		// not.
		return s != null && s.matches("1\\d{10}");
	}

	/** 终端号码：1开头11~13位 */
	public static boolean isTerminalNumberValid(String s) {
		return s != null && s.matches("1\\d{10,12}");
	}

	/** 终端同步短信中的校验码：号码末4位 */
	public static String getSyncSmsCode(String number) {
		// The "0000" prefix keeps substring in range for short input. "12" gives "0012", and null
		// gives "0000".
		String s = "0000" + trimNull(number);
		return s.substring(s.length() - 4);
	}
}
