/*
 * Adds progress reporting, in whole percent, to the HTTP callback for file downloads.
 */
package com.brabezo.eschool.http;

/**
 * @desc 文件http请求回调
 */
public abstract class HttpFileCallbackAbs extends HttpDataCallbackAbs{
	
	public abstract void onProgressing(int progress);
}
