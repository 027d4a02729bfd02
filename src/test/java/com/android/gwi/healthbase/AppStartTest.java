/*
 * Robolectric tests of app start-up. They cover the application registering itself as a push
 * observer, MainActivity loading its local start page and config, and the activity registering and
 * releasing its connectivity receiver. They also cover the start-in-background extra and the
 * version check against the local update gateway once the network comes up. Each test launches
 * through Host and uses a gateway that setUp starts fresh and tearDown stops.
 */
package com.android.gwi.healthbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.android.gwi.healthbase.push.GWIPushManager;

import gateway.UpdateGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWebView;

/** The app comes up under Robolectric with the network connected and the update gateway from stubs/ answering. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private UpdateGateway mGateway;
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() throws Exception {
        // the manifest's versionName is 1.0.0: below the latest, not below the minimum
        mGateway = Host.startGateway("1.1.0", "1.0.0");
    }

    /**
     * Tests that destroy the activity themselves set mController to null, so it is not destroyed
     * twice. Stopping the gateway frees its port for the next test's gateway.
     */
    @After
    public void tearDown() {
        if (mController != null) {
            mController.destroy();
        }
        mGateway.stop();
    }

    @Test
    public void appStartRegistersItselfAsPushObserver() {
        MobileMedicalApp app = (MobileMedicalApp) RuntimeEnvironment.getApplication();
        assertTrue(Host.logged("mobile medical app start now"));
        // regiestObserver answers false for an observer that is already present, so false shows
        // that onCreate already added the app.
        assertFalse("already registered by onCreate", GWIPushManager.getInstance().regiestObserver(app));
    }

    /** Remembers whether remote debugging of web content was turned on. */
    @Implements(WebView.class)
    public static class DebuggingShadowWebView extends ShadowWebView {
        /**
         * Set by the intercepted static call, which no longer reaches the real WebView.
         */
        static boolean sDebugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            sDebugging = enabled;
        }
    }

    @Test
    @Config(shadows = DebuggingShadowWebView.class)
    public void mainScreenLoadsLaunchPageAndWatchesTheNetwork() throws Exception {
        mController = Host.launch();
        MainActivity activity = mController.get();
        assertFalse("not debuggable, so no remote web debugging", DebuggingShadowWebView.sDebugging);

        WebView webView = activity.findViewById(100);
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(activity.getResources().getIdentifier("config", "xml", activity.getPackageName()) != 0);
        // Opening the asset throws if www/index.html is not packaged, which fails the test.
        activity.getAssets().open("www/index.html").close();
        // This is only set once the background config task has run, which Host.launch waits for.
        assertEquals("http://127.0.0.1:28070/gwi-gateway", AppConfig.JSON_CONFIG.getString("base_url"));

        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Exactly one connectivity receiver exists while the activity lives and none after it is
        // destroyed; a missed unregister would leave 1 here.
        assertEquals(1, app.getReceiversForIntent(connectivity).size());
        mController.pause().stop().destroy();
        mController = null;
        assertEquals(0, app.getReceiversForIntent(connectivity).size());
    }

    @Test
    public void startInBackgroundMovesTaskToBack() {
        // setup() runs create, start and resume, so the extra has been handled by the time the
        // shadow is asked.
        mController = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("cdvStartInBackground", true)).setup();
        assertTrue(shadowOf(mController.get()).isTaskMovedToBack());
    }

    @Test
    public void networkUpChecksVersionAndShowsUpdateDialog() throws Exception {
        mController = Host.launch();
        AlertDialog dialog = Host.checkForUpdate();

        // The request URL carries the manifest's version 1.0.0 and is matched as logged text.
        assertTrue(Host.logged("/gwi-gateway/app/common/version?orgId=1001&version=1.0.0"));
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void noUpdateDialogWhenNetworkDownOrVersionLatest() throws Exception {
        mController = Host.launch();
        // With the network down no request is made, so nothing is logged with requestUrl.
        Host.networkChanged(false);
        assertFalse(Host.logged("requestUrl"));

        // The old gateway is stopped first so the new one can take the same port. With latest
        // equal to the app's version, the reply is logged with status 1 and no dialog is shown.
        mGateway.stop();
        mGateway = Host.startGateway("1.0.0", "1.0.0");
        AlertDialog dialog = Host.checkForUpdate();
        assertTrue(Host.logged("\"status\":1"));
        assertNull(dialog);
    }
}
