/*
 * Sends asynchronous OkHttp requests to the gateway. getClientInfo turns an organisation ID and
 * app version into a query string and appends it to the URL from MessageBuilder. It then hands the
 * request to requestGetByAsyn. Both request helpers start from addHeaders, so every request
 * carries the same fixed headers plus a fresh timestamp, and each send builds its own client. The
 * Call is enqueued at once, and results arrive only through the caller's Callback; null is
 * returned when building or enqueuing throws.
 */
package com.android.gwi.healthbase.controller;

import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.android.gwi.healthbase.utils.GWILog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpHisRequest {

    private static final String TAG = "test";

    private static final MediaType MEDIA_TYPE_FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    /**
     *  获取系统相关参数
     *
     * @param orgId     机构ID,用于区分机构相关的配置信息
     * @param appVersion    当前APP版本
     * @param callback
     */
    public <T> Call getClientInfo(String orgId, String appVersion, Callback callback) {
        // The buffer starts with "?" so it can follow the URL directly: orgId "A1" and version
        // "2.0" give "?orgId=A1&version=2.0".
        StringBuffer tempParams = new StringBuffer("?");
        tempParams.append("orgId=").append(orgId)
                .append("&")
                .append("version=").append(appVersion);

        Log.i(TAG, "check app version params = " + tempParams.toString());
        // MessageBuilder.build gives an empty string for unknown types; for MSG_CHECK_VERSION it
        // gives the base URL plus the version path.
        return requestGetByAsyn(MessageBuilder.build(MessageBuilder.MSG_CHECK_VERSION), tempParams.toString(), callback);
    }

    private <T> Call requestGetByAsyn(String url, String params, Callback callback) {
        Call call = null;
        try {
            // Plain concatenation, so params must already carry its leading "?".
            String requestUrl = String.format("%s%s", url, params);
            GWILog.i(TAG, "requestUrl = " + requestUrl);
            Request request = addHeaders()
                    .url(requestUrl)
                    .build();
            call = getHttpClient().newCall(request);
            call.enqueue(callback);
        } catch (Exception e) {
            GWILog.e(TAG, e.toString());
        }
        return call;
    }

    /**
     * The map is flattened by buildParams into a body sent with the form media type; any failure
     * is logged and null is returned.
     */
    private <T> Call requestPostByAsyn(String url, final ArrayMap<String, String> paramsMap, Callback callback) {
        Call call = null;
        try {
            String tempParams = buildParams(paramsMap);
            RequestBody body = RequestBody.create(MEDIA_TYPE_FORM, tempParams);
            Request request = addHeaders()
                    .url(url)
                    .post(body)
                    .build();
            call = getHttpClient().newCall(request);
            call.enqueue(callback);
        } catch (UnsupportedEncodingException e) {
            GWILog.e(TAG, e.toString());
        } catch (Exception e) {
            GWILog.e(TAG, e.toString());
        }
        return call;

    }

    private Request.Builder addHeaders() {
        return new Request.Builder()
                .addHeader("channel", "2")
                .addHeader("version", "1.0.0.0")
                .addHeader("reqTime", System.currentTimeMillis() + "")
                .addHeader("User-Agent", "android");
    }

    /**
     * Only values are kept, each UTF-8 URL-encoded and prefixed with "/", in the map's iteration
     * order: {a:"x y", b:"1"} gives "/x+y/1". An empty map gives "".
     */
    private String buildParams(final ArrayMap<String, String> paramsMap) throws UnsupportedEncodingException {
        StringBuilder tempParams = new StringBuilder();
        // 处理参数
        for (String key : paramsMap.keySet()) {
            // 对参数进行 utf-8 编码
            tempParams.append(String.format("/%s",URLEncoder.encode(paramsMap.get(key), "utf-8")));
        }

        return tempParams.toString();
    }

    /**
     * A new client is built per request; connect, read and write each time out after 10 seconds.
     */
    private OkHttpClient getHttpClient() {
        return new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
    }
}
