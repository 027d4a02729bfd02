/*
 * Forwards each pass-through push message to the GWIPushManager singleton, which notifies its
 * observers; the custom content string is only logged.
 */
package com.android.gwi.healthbase.push.BaiduPush;

import android.content.Context;

import com.android.gwi.healthbase.push.GWIPushManager;
import com.android.gwi.healthbase.utils.GWILog;
import com.baidu.android.pushservice.PushMessageReceiver;

/**
 * 接收百度推送的透传消息, 交给GWIPushManager分发给各观察者
 */
public class BaiduPushReceiver extends PushMessageReceiver {

    private static final String TAG = "BaiduPushReceiver";

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        GWILog.d(TAG, "onMessage message = " + message + ", customContent = " + customContentString);
        GWIPushManager.getInstance().notifyMember(message);
    }
}
