/*
 * Sends form and multipart POST requests through Apache Commons HttpClient on a shared pool of 20
 * threads, and hands results or errors to callback objects. Every request builds a fresh client
 * with 10-second connect and read timeouts and any system proxy. It sends the cached cookie and a
 * user-agent string built from app, device and current user id. A response counts only if the
 * status is 200 and the body is non-empty. After each successful POST, every cookie the client
 * holds is written to the AppContext "cookie" property and to a static field for later requests.
 * getInstance must run before any task method because it creates the thread pool.
 */
package com.brabezo.eschool.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;

import com.google.gson.JsonSyntaxException;
import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.json.JSONException;

public class HttpHelper {
    public static final String CHARSET = "utf-8";
    private static final int TIMEOUT_CONNECTION = 10000;
    private static final int TIMEOUT_SOCKET = 10000;
    /**
     * Static singleton, created lazily by getInstance with no locking.
     */
    private static HttpHelper instance;
    private static ExecutorService mThreadPool;
    /**
     * In-memory session cookie; null or empty makes getCookie reload it from the stored "cookie"
     * property on the next request.
     */
    private static String appCookie;
    /**
     * Cached user-agent string; it stays valid only while it ends with "/" plus the current user
     * id.
     */
    private static String appUserAgent;

    /**
     * The pool is created in the same branch as the instance, so httpGetTask, httpPostTask,
     * downloadFileTask and upFile dereference a null pool unless this ran first.
     */
    public static HttpHelper getInstance() {
        if (instance == null) {
            instance = new HttpHelper();
            mThreadPool = Executors.newFixedThreadPool(20);
        }
        return instance;
    }

    // 清空cookie
    public void cleanCookie() {
        // Only the static copy is emptied; the stored "cookie" property is untouched, so the next
        // getCookie call reads it back.
        appCookie = "";
    }

    private String getCookie() {
        if (appCookie == null || appCookie == "") {
            appCookie = AppContext.getInstance().getProperty("cookie");
        }
        return appCookie;
    }

    // 获取appAgent
    private String getUserAgent() {
        // 用户标识变了（登录、切换用户）时重新生成
        String userId = StringUtils.trimNull(AppContext.getInstance().getCurrentUser().getUserId());
        // Example: a string built for user "42" ends "/42"; after a switch to user "7" the suffix
        // check fails and the string is rebuilt. Its layout is
        // package/versionName_versionCode/Android/release/model/userId.
        if (appUserAgent == null || appUserAgent == "" || !appUserAgent.endsWith("/" + userId)) {
            StringBuilder ua = new StringBuilder(AppContext.getInstance().getPackageName());
            ua.append('/').append(
                    AppContext.getInstance().getPackageInfo().versionName).append('_')
                    .append(AppContext.getInstance().getPackageInfo().versionCode);// App版本
            ua.append("/Android");// 手机系统平台
            try {
                ua.append("/"+Build.VERSION.RELEASE);// 手机系统版本
                ua.append("/"+Build.MODEL);// 手机型号
            }catch (Exception e){
                // The placeholders keep the number of '/' segments unchanged, so the user id is
                // still the last segment that the suffix check relies on.
                ua.append("/-/-");
            }
            // 客户端唯一标识
            ua.append("/"+ userId);
            appUserAgent = ua.toString();
        }
        return appUserAgent;
    }
    private HttpClient getHttpClient() {
        HttpClient httpClient = new HttpClient();
        // 设置 HttpClient 接收 Cookie,用与浏览器一样的策略
        httpClient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
        // 设置 默认的超时重试处理策略
        httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
                new DefaultHttpMethodRetryHandler());
        // 设置 连接超时时间
        httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(TIMEOUT_CONNECTION);
        // 设置 读数据超时时间
        httpClient.getHttpConnectionManager().getParams().setSoTimeout(TIMEOUT_SOCKET);
        // 设置 字符集
        httpClient.getParams().setContentCharset(CHARSET);
        // 设置代理信息
        String proHost = System.getProperty("http.proxyHost");
        // A proxy is set only when the JVM property http.proxyHost is non-empty; the port comes
        // from http.proxyPort.
        if (StringUtils.isEmpty(proHost) == false) {
            int proPort = StringUtils.string2int(System.getProperty("http.proxyPort"));
            httpClient.getHostConfiguration().setProxy(proHost, proPort);
        }
        return httpClient;
    }

    private GetMethod getHttpGetMethod(String url, String cookie, String userAgent) throws UnsupportedEncodingException {
        GetMethod httpGet = new GetMethod(url);
        // 设置 请求超时时间
        httpGet.getParams().setSoTimeout(TIMEOUT_SOCKET);
        httpGet.setRequestHeader("Host", url.trim().split("://")[1].split("/")[0]);
        httpGet.setRequestHeader("Connection", "Keep-Alive");
        // Unlike the POST builder, the cookie header is set even when the cookie is empty.
        httpGet.setRequestHeader("Cookie", cookie);
        httpGet.setRequestHeader("User-Agent", userAgent);
        httpGet.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset="+CHARSET);
        return httpGet;
    }

    private PostMethod getHttpPostMethod(String url, String cookie, String userAgent) {
        PostMethod httpPost = new PostMethod(url);
        // 设置 请求超时时间
        httpPost.getParams().setSoTimeout(TIMEOUT_SOCKET);
        httpPost.setRequestHeader("Host", url.trim().split("://")[1].split("/")[0]);
        httpPost.setRequestHeader("Connection", "Keep-Alive");
        // The cookie header is skipped when no cookie is known, such as before the first login.
        if(StringUtils.isEmpty(cookie) == false){
            httpPost.setRequestHeader("Cookie", cookie);
        }
        httpPost.setRequestHeader("User-Agent", userAgent);
        httpPost.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset="+CHARSET);
        return httpPost;
    }

    /**
     * Synchronous GET used with the cached cookie and user agent; it returns the body with control
     * characters removed, or throws AppException.
     */
    private String http_get(String url) throws AppException {
        String cookie = getCookie();
        String userAgent = getUserAgent();
        GetMethod httpGet = null;
        // 日志中不输出查询参数（含密码）
        System.out.println("------"+url.split("\\?")[0]); //@Debug
        String responseBody="";
        try {
            System.out.println("GET_REQ===URL==>" + url.split("\\?")[0]);
            HttpClient httpClient = getHttpClient();
            httpGet = getHttpGetMethod(url, cookie, userAgent);
            int statusCode = httpClient.executeMethod(httpGet);
            System.out.println("===statusCode===" + statusCode);
            if (statusCode != HttpStatus.SC_OK) {
                // Non-200 statuses become AppException.http; the finally block still releases the
                // connection.
                throw AppException.http(statusCode);
            }
            responseBody = httpGet.getResponseBodyAsString();
            System.out.println("GET_RESP=====>" + responseBody);
        } catch (HttpException e) {
            e.printStackTrace();
            throw AppException.http(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.network(e);
        } finally {
            httpGet.releaseConnection();
        }
        if (StringUtils.isEmpty(responseBody)) {
            throw AppException.io(new Exception("data is null"));
        }

        // \p{Cntrl} removes ASCII 0x00–0x1F and 0x7F, including line breaks and tabs: "a\r\nb"
        // becomes "ab".
        return responseBody.replaceAll("\\p{Cntrl}", "");
    }

    private String http_post(String url, Map<String, Object> params, Map<String, File> files) throws AppException {
        // A null file map selects a urlencoded form; any non-null map, even an empty one, selects
        // multipart.
        if (files == null) {
            return http_post_data(url, params);
        } else {
            return http_post_data_file(url, params, files);
        }
    }

    // post表单提交
    private String http_post_data(String url, Map<String, Object> params)
            throws AppException {
        String cookie = getCookie();
        String userAgent = getUserAgent();
        PostMethod httpPost = null;
        String responseBody="";
        // 只输出参数名，不输出参数值（含密码）
        System.out.println("POST_REQ==URL===>"+url+"==params的值=="+(params == null ? null : params.keySet()));
        // The array is sized to the map, and the keySet loop fills every slot in iteration order.
        int length = (params == null)?0:params.size();
        NameValuePair[] pairParams = new NameValuePair[length];
        int i=0;
        if (params!= null) {
            for (String key : params.keySet()) {
                pairParams[i] = new NameValuePair(key, String.valueOf(params
                        .get(key)));
                i++;
            }
        }
        try {
            HttpClient httpClient = getHttpClient();
            httpPost = getHttpPostMethod(url, cookie, userAgent);
            httpPost.setRequestBody(pairParams);
            int statusCode = httpClient.executeMethod(httpPost);
            System.out.println("=POST_RESP==>=statusCode的值=="+statusCode);
            if (statusCode != HttpStatus.SC_OK) {
                throw AppException.http(statusCode);
            }
            else if (statusCode == HttpStatus.SC_OK) {
                // The client is new for this request, so its state holds only cookies set by this
                // response.
                Cookie[] cookies = httpClient.getState().getCookies();
                String tmpcookies = "";
                for (Cookie ck : cookies) {
                    // Each cookie's string form is followed by ';', giving e.g. "a=1;b=2;".
                    tmpcookies += ck.toString() + ";";
                }
                //保存cookie，添加到全局变量
                if(tmpcookies != "") {
                    AppContext.getInstance().setProperty("cookie", tmpcookies);
                    appCookie=tmpcookies;
                }
            }
            // The body is read only after the status check and the cookie capture, so a non-200
            // reply yields no body.
            responseBody = httpPost.getResponseBodyAsString();
            System.out.println("POST_RESP=====>"+responseBody);
        } catch (HttpException e) {
            e.printStackTrace();
            throw AppException.http(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.network(e);
        } finally {
            httpPost.releaseConnection();
        }
        if (StringUtils.isEmpty(responseBody)) {
            throw AppException.io(new Exception("data is null"));
        }
        return responseBody.replaceAll("\\p{Cntrl}", "");
    }

    // 上传文件
    private String http_post_data_file(String url, Map<String, Object> params, Map<String, File> files) throws AppException {
        String cookie = getCookie();
        String userAgent = getUserAgent();
        PostMethod httpPost = null;
        String responseBody = "";
        // 只输出参数名，不输出参数值（含密码）
        System.out.println("POST_File_REQ=====>" + url + "\n" + "参数：" + (params == null ? null : params.keySet()));
        // 处理参数
        int valueCount = (params == null ? 0 : params.size()) + (files == null ? 0 : files.size());
        Part[] parts = new Part[valueCount];
        int index = 0;
        if (params != null) {
            for (String key : params.keySet()) {
                parts[index] = new StringPart(key, String.valueOf(params.get(key)), CHARSET);
                index++;
            }
        }
        // 处理文件
        if (files != null) {
            Set<String> setFile = files.keySet();
            for (String key : setFile) {
                try {
                    // A missing or unreadable file fails here as AppException.io, before any
                    // connection is opened.
                    parts[index] = new FilePart(key, files.get(key));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    throw AppException.io(e);
                }
                System.out.println("post_key_file==> " + key);
                index++;
            }
        }
        try {
            HttpClient httpClient = getHttpClient();
            httpPost = getHttpPostMethod(url, cookie, userAgent);
            httpPost.setRequestEntity(
                    new MultipartRequestEntity(parts, httpPost.getParams())
            );
            // Status handling, cookie capture and body cleanup match http_post_data; only the
            // request entity differs.
            int statusCode = httpClient.executeMethod(httpPost);
            System.out.println("===statusCode的值==="+statusCode);
            if(statusCode != HttpStatus.SC_OK) {
                throw AppException.http(statusCode);
            } else if(statusCode == HttpStatus.SC_OK) {//保存cookie
                Cookie[] cookies = httpClient.getState().getCookies();
                String tmpcookies = "";
                for(Cookie ck : cookies) {
                    tmpcookies += ck.toString()+";";
                }
                //保存cookie，添加到全局变量
                if(tmpcookies != "") {
                    AppContext.getInstance().setProperty("cookie", tmpcookies);
                    appCookie = tmpcookies;
                }
            }
            responseBody = httpPost.getResponseBodyAsString();
            System.out.println("POST_File_REQ=====>"+responseBody);
        } catch (HttpException e) {
            e.printStackTrace();
            System.out.println("POST_File_REQ=====>连接出错服务器");
            throw AppException.http(e);
        } catch (IOException e) {
            System.out.println("POST_File_REQ=====>连接出错网络异常");
            e.printStackTrace();
            throw AppException.network(e);
        } finally {
            httpPost.releaseConnection();
        }
        if (StringUtils.isEmpty(responseBody)) {
            throw AppException.io(new Exception("data is null"));
        }
        return responseBody.replaceAll("\\p{Cntrl}", "");
    }

    /**
     * Runs on the calling thread and sends no cookie or user agent. BitmapFactory.decodeStream
     * returns null for data it cannot decode, so a 200 reply can still yield null.
     */
    public Bitmap getNetBitmap(String url) throws AppException {
        GetMethod httpGet = null;
        Bitmap bitmap;
        try {
            HttpClient httpClient = getHttpClient();
            httpGet = getHttpGetMethod(url,null, null);
            int statusCode = httpClient.executeMethod(httpGet);
            if (statusCode != HttpStatus.SC_OK) {
                throw AppException.http(statusCode);
            }
            InputStream inStream = httpGet.getResponseBodyAsStream();
            bitmap = BitmapFactory.decodeStream(inStream);
            inStream.close();
        } catch (HttpException e) {
            e.printStackTrace();
            throw AppException.http(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.network(e);
        } finally {
            httpGet.releaseConnection();
        }
        return bitmap;
    }

    /**
     * Sends a POST through http_post, so the parameters, including uid and pwd, travel in the
     * request body. Callbacks run on a pool thread, not the UI thread.
     */
    public void httpGetTask(final HttpDataCallbackAbs cb, final RequestParams reqParams){
        mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    cb.onStart();
                    // 参数（含uid、pwd）放在表单中提交，不拼进URL
                    cb.onComplete(http_post(reqParams.getUrl(), reqParams.getMapParams(), reqParams.getFiles()));
                } catch (Exception e) {
                    // AppException passes through unchanged; org.json or Gson parse errors, for
                    // example from onComplete, become AppException.json; anything else is reported
                    // as a network error.
                    if(e instanceof AppException){
                        cb.onException((AppException) e);
                    }else if(e instanceof JSONException || e instanceof JsonSyntaxException){
                        cb.onException(AppException.json(e));
                    }else{
                        cb.onException(AppException.network(e));
                    }
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Same path as httpGetTask: onStart, then onComplete with the cleaned body, or onException
     * with a mapped error, all on a pool thread.
     */
    public void httpPostTask(final HttpDataCallbackAbs cb, final RequestParams reqParams){
        mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    cb.onStart();
                    cb.onComplete(http_post(reqParams.getUrl(), reqParams.getMapParams(), reqParams.getFiles()));
                } catch (Exception e) {
                    if(e instanceof AppException){
                        cb.onException((AppException) e);
                    }else if(e instanceof JSONException || e instanceof JsonSyntaxException){
                        cb.onException(AppException.json(e));
                    }else{
                        cb.onException(AppException.network(e));
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The download itself runs in FileDownloadThread on the shared pool; this method returns at
     * once.
     */
    public void downloadFileTask(HttpFileCallbackAbs cb, String fileNetUrl, File f) {
        System.out.println("文件下载=====>" + fileNetUrl);
        mThreadPool.submit(new FileDownloadThread(cb, fileNetUrl, f));
    }

    //上传文件
    public void upFile(Handler handler, int what, String className, String actionUrl, Map<String, Object> params, Map<String, File> files) {
        // The class name is checked on the caller's thread, so an empty one throws there and
        // nothing is submitted.
        if (StringUtils.isEmpty(className)) {
            throw new RuntimeException("HttpDataCallback->className can not be null");
        }
        FileUpRunnable fur = new FileUpRunnable(handler, what, className, actionUrl, params, files);
        mThreadPool.submit(fur);
    }
}
