/*
 * Receives JsonParser's outcome; onParserFailed gets -1 for unreadable text or the server's
 * resultCode.
 */
package com.android.gwi.healthbase.utils;

public interface ParserResultListener {
    void onParserSuccess();
    void onParserFailed(int failCode);
    void onNetCrash();
}
