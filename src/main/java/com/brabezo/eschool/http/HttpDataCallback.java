/*
 * Turns HTTP completion and failure into Handler messages that share one what code, with arg1 set
 * to -49 for success and -50 for failure. On success the response is trimmed to its outermost
 * braces. It is then passed on as a string or parsed by Gson into the class named at construction.
 * Any failure in that step is sent as a -50 message carrying an AppException.
 */
package com.brabezo.eschool.http;

import android.os.Handler;
import android.os.Message;

import com.brabezo.eschool.AppException;
import com.brabezo.eschool.util.JsonUtils;
import com.brabezo.eschool.util.StringUtils;

/**
 * @desc HTTP数据请求回调
 */
public class HttpDataCallback extends HttpDataCallbackAbs {
	
	private int msgWhat;				//Handler消息what
	private String className;			//解析JSON的类名（若为null，则不解析）
	private Handler handler;			//Handler句柄
	
	public HttpDataCallback(Handler handler, int msgWhat, String className) {
		if (handler == null) {
			throw new RuntimeException("HttpDataCallback->handler can not be null");
		}
		if (StringUtils.isEmpty(className)) {
			throw new RuntimeException("HttpDataCallback->className can not be null");
		}
		this.handler = handler;
		this.msgWhat = msgWhat;
		this.className = className;
	}
	
	/**
	 * Leaves className null, so onComplete delivers the trimmed JSON text instead of a parsed
	 * object.
	 */
	public HttpDataCallback(Handler handler, int msgWhat) {
		if (handler == null) {
			throw new RuntimeException("HttpDataCallback->handler can not be null");
		}
		this.handler = handler;
		this.msgWhat = msgWhat;
	}
	
	/**
	 * 请求出错回调
	 */
	@Override
	public void onException(AppException e) {
		Message msg = new Message();
		msg.what = msgWhat;
		msg.arg1 = -50;
		msg.obj = e;
		handler.sendMessage(msg);
	}
	
	/**
	 * 请求成功回调
	 */
	@Override
	public void onComplete(Object resultObj) {
		Message msg = new Message();
		msg.what = msgWhat;
		msg.arg1 = -49;
		Object resultData = null;
		try {
			String resultStr = (String) resultObj;
			//去除可能由于错误页面嵌入的无效代码
			resultStr = resultStr.substring(resultStr.indexOf("{"), resultStr.lastIndexOf("}") + 1);
			if (StringUtils.isEmpty(className)) {		//不转成POJO数据
				resultData = resultStr;
			} else {
				resultData = JsonUtils.gson.fromJson(resultStr, Class.forName(className));
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.arg1 = -50;
			resultData = AppException.json(e);
		}
		msg.obj = resultData;
		handler.sendMessage(msg);
	}

}
