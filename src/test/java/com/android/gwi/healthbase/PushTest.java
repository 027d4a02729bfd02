/*
 * Sends a push broadcast to the app, lets the receiver pass it through GWIPushManager, and counts
 * how many observers logged it. It counts once before and once after the test's app unregisters
 * itself.
 */
package com.android.gwi.healthbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.android.gwi.healthbase.push.GWIPushManager;
import com.baidu.android.pushservice.PushConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** A message from the push service reaches the app's push observers. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Counts log lines in which an observer reported this exact message, matching the text as the
     * app logs it.
     */
    private static long notified(String message) {
        return ShadowLog.getLogs().stream()
                .filter(item -> item.msg.contains("MobileMedicalApp---msg : notifiy content = " + message)).count();
    }

    private static void push(Application app, String message) {
        // setPackage limits delivery to this app's receivers; the base receiver turns the extra
        // into onMessage's message.
        app.sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, message));
        Host.idle();
    }

    @Test
    public void pushMessageReachesObserversUntilUnregistered() {
        Application app = RuntimeEnvironment.getApplication();
        push(app, "first");
        // the GWIPushManager singleton outlives each test's app, so earlier tests' apps may be observers too
        long observers = notified("first");
        assertTrue(observers >= 1);

        assertTrue(GWIPushManager.getInstance().unRegistObserver((MobileMedicalApp) app));
        push(app, "second");
        // One observer fewer: with three observers, the first message is logged three times and
        // the second twice.
        assertEquals(observers - 1, notified("second"));
    }
}
