/*
 * Generic wrapper that lets Gson pull only the custom_content part of a push message into type T.
 */
package com.brabezo.eschool.bean.msg.bpush;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 百度推送消息的包装, custom_content 为自定义内容
 */
public class BPushCC<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	@Expose
	private T custom_content;
	public T getCustom_content() {
		return custom_content;
	}
}
