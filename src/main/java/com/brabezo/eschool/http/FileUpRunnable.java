/*
 * Runnable that captures the upload arguments when constructed. When run, it wraps the params and
 * files in a RequestParams and posts them through the shared HttpHelper. The HttpDataCallback
 * carries handler, what and className, so the outcome reaches the handler tagged with the caller's
 * message code.
 */
package com.brabezo.eschool.http;

import android.os.Handler;

import java.io.File;
import java.util.Map;

/**
 * 上传文件: multipart POST 经 HttpHelper.httpPostTask, 结果以 HttpDataCallback 发给 handler
 * (arg1 -49 解析后的 className 对象, -50 AppException)
 */
public class FileUpRunnable implements Runnable {

	private Handler handler;
	private int what;
	private String className;
	private String actionUrl;
	private Map<String, Object> params;
	private Map<String, File> files;

	public FileUpRunnable(Handler handler, int what, String className, String actionUrl,
			Map<String, Object> params, Map<String, File> files) {
		this.handler = handler;
		this.what = what;
		this.className = className;
		this.actionUrl = actionUrl;
		this.params = params;
		this.files = files;
	}

	@Override
	public void run() {
		RequestParams reqParams = new RequestParams(actionUrl, params);
		// Files are attached through setFiles after the params object is built, rather than
		// through its constructor.
		reqParams.setFiles(files);
		HttpHelper.getInstance().httpPostTask(new HttpDataCallback(handler, what, className), reqParams);
	}
}
