/*
 * One shared Gson instance that reads and writes only fields marked @Expose.
 */
package com.brabezo.eschool.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * JSON解析，只处理带@Expose的字段
 */
public class JsonUtils {

	public static Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
}
