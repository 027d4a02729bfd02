/*
 * Test helpers that drive what surrounds the app under Robolectric. They start the local update
 * gateway, launch MainActivity and drain AsyncTask's serial executor and the main looper. They
 * also fake connectivity changes and wait for the version check's okhttp call by watching
 * Robolectric's captured log and live thread names. Helpers that change state end by idling the
 * main looper, so callers see the results of posted callbacks.
 */
package com.android.gwi.healthbase;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import gateway.UpdateGateway;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the phone does around the app under Robolectric: the network, background work, the main looper. */
final class Host {

    /**
     * Fixed pseudo-random APK content, seeded with 7, so every run serves and expects the same
     * 100,000 bytes.
     */
    static final byte[] APK_BYTES = new byte[100_000];

    static {
        new Random(7).nextBytes(APK_BYTES);
    }

    private Host() {
    }

    /** The update gateway from stubs/ at base_url, serving an APK of APK_BYTES. */
    static UpdateGateway startGateway(String latest, String minimum) throws Exception {
        // Each call writes a new temporary file, whose bytes the gateway serves as the APK.
        File apk = File.createTempFile("healthbase", ".apk");
        Files.write(apk.toPath(), APK_BYTES);
        return new UpdateGateway(UpdateGateway.DEFAULT_PORT, latest, minimum, apk);
    }

    /** Starts MainActivity and lets its background config task run. */
    static ActivityController<MainActivity> launch() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        finishAsyncTasks();
        return controller;
    }

    /** Waits until every AsyncTask queued so far has run, then delivers its results on the main looper. */
    static void finishAsyncTasks() throws Exception {
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this empty marker finishes only
        // after everything queued before it. Tasks queued later are not waited for, and get throws
        // TimeoutException after 20 seconds.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(20, TimeUnit.SECONDS);
        // onPostExecute and other results are posted to the main looper and only run here.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The network comes up (or goes down) and the system says so to the registered receivers. */
    static void networkChanged(boolean connected) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A wifi network marked available, whose detailed state and connected flag both follow the
        // argument.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /**
     * The network comes up: the app checks its version; waits for the okhttp call and its callback
     * (okhttp names its thread after the call meanwhile), then gives the dialog shown, if any.
     */
    static AlertDialog checkForUpdate() throws InterruptedException {
        long checks = logCount("check version on");
        networkChanged(true);
        long end = System.currentTimeMillis() + 20_000;
        // Waits until the check-version log count has grown past its value from before the
        // broadcast and no okhttp call thread is alive, or until 20 seconds pass. Reaching the
        // deadline ends the wait without failing.
        while (System.currentTimeMillis() < end && (logCount("check version on") == checks || okhttpCallRunning())) {
            Thread.sleep(20);
        }
        idle();
        // Gives the latest dialog shown at any point in this test, or null if none was shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static boolean logged(String text) {
        return logCount(text) > 0;
    }

    private static long logCount(String text) {
        return ShadowLog.getLogs().stream().filter(item -> item.msg.contains(text)).count();
    }

    private static boolean okhttpCallRunning() {
        // This is a snapshot of live threads at this moment; a call that starts just after it is
        // caught on the next pass of the loop.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("OkHttp http"));
    }
}
