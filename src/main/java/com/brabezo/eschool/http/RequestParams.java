/*
 * Holds the URL, form parameters and optional file map for one request, which HttpHelper's task
 * methods read through the getters. Every path that sets parameters goes through setMapParams.
 * Unless the URL equals the fixed login URL, that method adds the current user's uid and pwd. So
 * even the URL-only constructor produces a map with those two entries. getUrlStrParams renders the
 * same map as an encoded query string.
 */
package com.brabezo.eschool.http;

import android.text.TextUtils;

import com.brabezo.eschool.AppContext;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RequestParams {
    private String url;
    private Map<String, Object> mapParams;
    private Map<String, File> files;

    public RequestParams(String url) {
        if (TextUtils.isEmpty(url)) {
            // A non-empty URL is required before setMapParams runs, since it calls url.equals.
            throw new RuntimeException("RequestParams->url can not be null");
        }
        this.url = url;
        setMapParams(null);
    }

    public RequestParams(String url, Map<String, Object> paramMap) {
        if (TextUtils.isEmpty(url)) {
            throw new RuntimeException("RequestParams->url can not be null");
        }
        this.url = url;
        setMapParams(paramMap);
    }

    public RequestParams(String url, String... paramStr) {
        if (TextUtils.isEmpty(url)) {
            throw new RuntimeException("RequestParams->url can not be null");
        }
        this.url = url;
        Map<String, Object> paramMap = new HashMap<String, Object>();
        // Arguments are read as key, value pairs: ("a","1","b","2") gives {a=1, b=2}. An odd count
        // ignores every pair, leaving only uid and pwd.
        if (paramStr != null && paramStr.length % 2 == 0) {
            for (int i = 0; i < paramStr.length; i += 2) {
                paramMap.put(paramStr[i], paramStr[i + 1]);
            }
        }
        setMapParams(paramMap);
    }

    public String getUrl() {
        return url;
    }

    public Map<String, File> getFiles() {
        return files;
    }

    public void setFiles(Map<String, File> files) {
        this.files = files;
    }

    /**
     * Once a file is added, files is non-null and HttpHelper sends the request as multipart.
     */
    public RequestParams addFile(String key, File file) {
        if (files == null) {
            files = new HashMap<String, File>();
        }
        files.put(key, file);
        return this;
    }

    public Map<String, Object> getMapParams() {
        return mapParams;
    }

    /**
     * The caller's map is kept and changed in place, not copied. A null map is replaced by a new
     * one except for the login URL, where null stays null.
     */
    public void setMapParams(Map<String, Object> paramMap) {
        mapParams = paramMap;
        if (!this.url.equals("https://www.service.example/mobile/login")) {//登录除外
            if (mapParams == null) {
                mapParams = new HashMap<String, Object>();
            }
            mapParams.put("uid", AppContext.getInstance().getCurrentUser().getUserId());
            mapParams.put("pwd", AppContext.getInstance().getCurrentUser().getPasswordMD5());
        }
    }

    /**
     * 将键值对转换成URL格式的字符串
     */
    public String getUrlStrParams() {
        String strUrl = null;
        // mapParams is null only for the login URL given no parameters, in which case the bare URL
        // is returned.
        if (mapParams != null) {
            StringBuffer sbUrl = new StringBuffer();
            sbUrl.append(url).append("?");
            for (String key : mapParams.keySet()) {
                String s = String.valueOf(mapParams.get(key));
                try {
                    s = URLEncoder.encode(s, HttpHelper.CHARSET);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // If encoding fails, "ERROR" is sent as the value instead.
                    s = "ERROR";
                }
                sbUrl.append(key).append("=").append(s).append("&");
            }
            strUrl = sbUrl.toString();
            // The trailing '&' is cut: "u" with {a=1} becomes "u?a=1&", then "u?a=1". An empty map
            // leaves "u?", which becomes "u".
            strUrl = strUrl.substring(0, strUrl.length() - 1);

            return strUrl;
        }
        return url;
    }
}
