/*
 * Maps a message type code to a full endpoint URL. The base comes from the "base_url" key of
 * AppConfig.JSON_CONFIG, falling back to DEFAULT_BASE_URL, and the endpoint path is appended;
 * unknown types return an empty string.
 */
package com.android.gwi.healthbase.controller;

import android.util.Log;

import com.android.gwi.healthbase.AppConfig;

class MessageBuilder {
    private static String DEFAULT_BASE_URL = "https://203.0.113.13:28070/gwi-gateway";
    public static final int MSG_CHECK_VERSION = 1180001;
    private static final String CHECK_VERSION = "/app/common/version";
    public static String build(int msgType) {
        String url = "";
        switch (msgType) {
            case MSG_CHECK_VERSION:
                url = AppConfig.JSON_CONFIG.optString("base_url",DEFAULT_BASE_URL) + CHECK_VERSION;
                Log.i("test", "checkVersionUrl = " + url);
                break;
        }
        return url;
    }

}
