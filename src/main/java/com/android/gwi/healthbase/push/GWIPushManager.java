/*
 * Process-wide registry that passes each push message to every registered PushObserver, in
 * registration order. Registering the same observer twice is refused and returns false, and
 * removing one that is absent also returns false.
 */
package com.android.gwi.healthbase.push;

import com.android.gwi.healthbase.utils.GWILog;

import java.util.ArrayList;
import java.util.List;

public class GWIPushManager {

    private static final String TAG = "GWIPushManager";
    private static final GWIPushManager sInstance = new GWIPushManager();

    private final List<PushObserver> mObersers = new ArrayList<>();

    public static GWIPushManager getInstance() {
        return sInstance;
    }

    private GWIPushManager() {
    }

    public boolean regiestObserver(PushObserver observer) {
        if (mObersers.contains(observer)) {
            return false;
        }
        GWILog.d(TAG, "regist push obseber");
        return mObersers.add(observer);
    }

    public boolean unRegistObserver(PushObserver observer) {
        return mObersers.remove(observer);
    }

    public void notifyMember(String message) {
        GWILog.d(TAG, "6. notifyMember");
        // Observers are called synchronously on the caller's thread, so a slow notifiy delays the
        // rest.
        for (PushObserver ob : mObersers) {
            ob.notifiy(message);
        }
    }
}
