/*
 * Stand-in for the Baidu push SDK (com.baidu.android.pushservice), which no registry serves:
 * only what this app calls. No push service is rebuilt: startWork only records the login.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {

    private static final String TAG = "PushManager";

    public static void startWork(Context context, int loginType, String apiKey) {
        if (PushSettings.sDebugMode) {
            Log.d(TAG, "startWork " + context.getPackageName() + ", loginType = " + loginType + ", apiKey = " + apiKey);
        }
    }
}
