/*
 * Stand-in for the Baidu push SDK (com.baidu.android.pushservice), which no registry serves:
 * only what this app calls. No push service is rebuilt.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {

    static boolean sDebugMode;

    public static void enableDebugMode(Context context, boolean debugEnabled) {
        sDebugMode = debugEnabled;
    }
}
