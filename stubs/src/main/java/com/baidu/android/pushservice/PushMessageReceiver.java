/*
 * Stand-in for the Baidu push SDK (com.baidu.android.pushservice), which no registry serves:
 * only what this app calls. No push service is rebuilt: a message broadcast
 * (PushConstants.ACTION_MESSAGE with its extras) is handed to onMessage.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PushConstants.ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent.getStringExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING),
                    intent.getStringExtra(PushConstants.EXTRA_CUSTOM_CONTENT));
        }
    }

    public abstract void onMessage(Context context, String message, String customContentString);
}
