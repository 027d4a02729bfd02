/*
 * Receives each push message string passed to GWIPushManager.notifyMember.
 */
package com.android.gwi.healthbase.push;

public interface PushObserver {
    void notifiy(String message);
}
