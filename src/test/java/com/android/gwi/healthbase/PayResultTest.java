/*
 * Checks that MainActivity hands pay results from a returning activity to the CallbackContext set
 * with setPayResultCallBack, and that delivery stops once cleanPayResultCallBack has cleared it.
 * Results are recorded by status and delivered with Robolectric's receiveResult.
 */
package com.android.gwi.healthbase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A plug-in's CallbackContext gets the pay result that a returning activity hands back. */
@RunWith(RobolectricTestRunner.class)
public class PayResultTest {

    @Test
    public void payResultReachesCallbackContext() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        List<PluginResult.Status> results = new ArrayList<>();
        // No web view is given. sendPluginResult maps the int status back through the enum's
        // ordinal order and records it.
        CallbackContext callback = new CallbackContext("pay", null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                results.add(PluginResult.Status.values()[pluginResult.getStatus()]);
            }
        };
        activity.setPayResultCallBack(callback);

        // success, fail, cancel, then a result without extras or without pay_result, which reports nothing
        for (Intent result : new Intent[] {new Intent().putExtra("pay_result", "success"),
                new Intent().putExtra("pay_result", "fail"), new Intent().putExtra("pay_result", "cancel"),
                new Intent(), new Intent().putExtra("other", 1)}) {
            Intent pay = new Intent("pay");
            // receiveResult finds the request code from this started intent, so each result
            // follows its own startActivityForResult.
            activity.startActivityForResult(pay, 1);
            shadowOf(activity).receiveResult(pay, Activity.RESULT_OK, result);
        }
        // Of the five results only two report, in delivery order; the intent without extras and
        // the one without pay_result report nothing.
        assertEquals(List.of(PluginResult.Status.OK, PluginResult.Status.ERROR), results);

        activity.cleanPayResultCallBack();
        Intent pay = new Intent("pay");
        activity.startActivityForResult(pay, 1);
        shadowOf(activity).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        // Still two: with the callback cleared, a success result is dropped.
        assertEquals(2, results.size());
        controller.destroy();
    }
}
