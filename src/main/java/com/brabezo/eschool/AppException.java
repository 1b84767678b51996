/*
 * Exception that carries a category and, for HTTP status failures, the status code. It is built
 * only through the static factories. getErrorInfo maps the category to a fixed user-facing text,
 * and makeToast shows that text briefly.
 */
package com.brabezo.eschool;

import android.content.Context;
import android.widget.Toast;

/**
 * 应用异常：记录类型和原因，作为 msg.obj（arg1 == -50）交给界面显示
 */
public class AppException extends Exception {
	private static final long serialVersionUID = 1L;

	public static final int TYPE_NETWORK = 1;
	public static final int TYPE_HTTP_CODE = 2;
	public static final int TYPE_HTTP_ERROR = 3;
	public static final int TYPE_IO = 4;
	public static final int TYPE_JSON = 5;
	public static final int TYPE_HINT = 6;

	private final int type;
	private final int code;

	private AppException(int type, int code, String hint, Exception cause) {
		super(hint, cause);
		this.type = type;
		this.code = code;
	}

	/**
	 * Keeps only the status code, with no message and no cause.
	 */
	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, null, null);
	}

	public static AppException http(Exception e) {
		return new AppException(TYPE_HTTP_ERROR, 0, null, e);
	}

	public static AppException network(Exception e) {
		return new AppException(TYPE_NETWORK, 0, null, e);
	}

	public static AppException io(Exception e) {
		return new AppException(TYPE_IO, 0, null, e);
	}

	public static AppException json(Exception e) {
		return new AppException(TYPE_JSON, 0, null, e);
	}

	public static AppException customHint(String hint) {
		return new AppException(TYPE_HINT, 0, hint, null);
	}

	public int getType() {
		return type;
	}

	public String getErrorInfo(Context context) {
		// Each category has a fixed text. TYPE_HINT falls to the default branch and returns the
		// hint that was passed to customHint. For example, http(404) yields "服务器异常，错误码：404".
		switch (type) {
		case TYPE_NETWORK:
			return "网络连接失败，请检查网络设置";
		case TYPE_HTTP_CODE:
			return "服务器异常，错误码：" + code;
		case TYPE_HTTP_ERROR:
			return "服务器连接出错";
		case TYPE_IO:
			return "读取数据出错";
		case TYPE_JSON:
			return "数据解析出错";
		default:
			return getMessage();
		}
	}

	public void makeToast(Context context) {
		Toast.makeText(context, getErrorInfo(context), Toast.LENGTH_SHORT).show();
	}
}
