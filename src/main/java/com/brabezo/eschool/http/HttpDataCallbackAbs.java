/*
 * Base callback for HTTP requests: overriding onStart is optional, while completion and failure
 * must be handled.
 */
package com.brabezo.eschool.http;

import com.brabezo.eschool.AppException;

/**
 * @desc HTTP数据请求回调
 */
public abstract class HttpDataCallbackAbs {

	public void onStart() {

	}

	public abstract void onComplete(Object obj);

	public abstract void onException(AppException e);
}
