/*
 * End-to-end tests of in-app update against the local update gateway or a bare JDK HTTP server.
 * They cover the optional and forced update dialogs, the progress dialog with its
 * NumberProgressBar, the downloaded APK file and its install intent, cancelling, and failed
 * downloads shown as a toast. Each test starts the app through Host, answers the version check,
 * clicks dialog buttons and drains background work before asserting.
 */
package com.android.gwi.healthbase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;

import com.android.gwi.healthbase.widget.NumberProgressBar;

import com.sun.net.httpserver.HttpServer;

import gateway.UpdateGateway;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** In-app update through the gateway from stubs/: dialogs, download, install, and what goes wrong. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private UpdateGateway mGateway;
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() {
        // Downloads are saved under external storage (Util.getResourcePath), so it is mounted for
        // every test unless a test removes it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        if (mController != null) {
            mController.destroy();
        }
        // Null when a test never started a gateway or stopped it itself.
        if (mGateway != null) {
            mGateway.stop();
        }
    }

    /** The app (version 1.0.0) checks in with a gateway that has these latest and minimum versions. */
    private AlertDialog updateDialog(String latest, String minimum) throws Exception {
        mGateway = Host.startGateway(latest, minimum);
        mController = Host.launch();
        return Host.checkForUpdate();
    }

    private static void click(AlertDialog dialog, int button) {
        // Idling afterwards runs whatever the click posted, such as a dismissal or the next
        // dialog.
        dialog.getButton(button).performClick();
        Host.idle();
    }

    @Test
    public void optionalUpdateDialogLaterCloses() throws Exception {
        AlertDialog dialog = updateDialog("1.1.0", "1.0.0");
        assertEquals("在线升级", shadowOf(dialog).getTitle());
        assertEquals("检查到新版本,是否需要更新?", shadowOf(dialog).getMessage());
        assertEquals("现在更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());

        // Later closes the dialog without opening another, so the latest dialog is still this one.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("稍后更新", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        assertFalse(dialog.isShowing());
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void updateNowDownloadsWithProgressAndOpensInstaller() throws Exception {
        click(updateDialog("1.1.0", "1.0.0"), DialogInterface.BUTTON_POSITIVE);
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress.isShowing());
        NumberProgressBar bar = progress.findViewById(R.id.update_progress);

        // Lets the download task finish and its result reach the main thread before progress and
        // the install request are checked.
        Host.finishAsyncTasks();
        assertEquals(100, bar.getProgress());
        Intent install = shadowOf(mController.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The file named by the install intent must sit in the resource directory for "101" and
        // hold exactly the served bytes.
        assertEquals(new File(Util.getResourcePath("101")), apk.getParentFile());
        assertArrayEquals(Host.APK_BYTES, Files.readAllBytes(apk.toPath()));
        assertFalse("the saved file is closed", openInThisProcess(apk));
    }

    @Test
    public void downloadWithoutContentLengthInstalls() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/chunked.apk", exchange -> {
            // A length of 0 makes the JDK server send the body chunked, with no Content-Length
            // header.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(Host.APK_BYTES);
            }
        });
        server.start();
        try {
            mController = Host.launch();
            Message update = new Message();
            // Skips the gateway: a version reply built by hand, with status 2 and the local
            // server's URL, goes straight to onUpdateStart.
            update.obj = new JSONObject().put("status", 2)
                    .put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/chunked.apk");
            mController.get().onUpdateStart(update);
            click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
            Host.finishAsyncTasks();

            Intent install = shadowOf(mController.get()).getNextStartedActivity();
            assertArrayEquals(Host.APK_BYTES, Files.readAllBytes(Paths.get(install.getData().getPath())));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Compares the file's real path with the target of every descriptor in /proc/self/fd, so it
     * works only where that directory exists, as on Linux.
     */
    private static boolean openInThisProcess(File file) throws IOException {
        Path real = file.toPath().toRealPath();
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).equals(real)) {
                    return true;
                }
            } catch (IOException closedMeanwhile) {
                // the listing's own descriptor
            }
        }
        return false;
    }

    @Test
    public void forcedUpdateCannotBeCancelledAndDownloadsInForcedDialog() throws Exception {
        // A minimum of 1.0.1 is above the app's 1.0.0, so the forced message is expected, in a
        // dialog that cannot be cancelled.
        AlertDialog dialog = updateDialog("1.1.0", "1.0.1");
        assertEquals("检查到新版本,需要更新才能正常使用软件", shadowOf(dialog).getMessage());
        assertFalse(shadowOf(dialog).isCancelable());

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // The download runs in a second dialog, titled 更新, which cannot be cancelled either.
        assertNotSame(dialog, progress);
        assertEquals("更新", shadowOf(progress).getTitle());
        assertFalse(shadowOf(progress).isCancelable());
        Host.finishAsyncTasks();
        assertEquals(Intent.ACTION_VIEW, shadowOf(mController.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void cancelInProgressDialogStopsDownload() throws Exception {
        AlertDialog dialog = updateDialog("1.1.0", "1.0.0");
        // hold the background queue so the download is still waiting when 取消 is pressed
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        click(progress, DialogInterface.BUTTON_NEGATIVE);
        // Released only after the cancel, so the queued download task runs only after it was
        // cancelled.
        hold.countDown();
        Host.finishAsyncTasks();

        assertFalse(progress.isShowing());
        assertNull(shadowOf(mController.get()).getNextStartedActivity());
        // A cancelled download neither installs nor reports failure with a toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void failedDownloadShowsToast() throws Exception {
        AlertDialog dialog = updateDialog("1.1.0", "1.0.0");
        // With storage removed, the download cannot be saved and is reported as failed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Host.finishAsyncTasks();
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());

        // storage back, but the download address no longer answers
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A second network-up event makes the app check again and show a new update dialog.
        dialog = Host.checkForUpdate();
        // Stopped after the version reply and before the click, so the APK request finds nothing
        // listening. mGateway is set to null so tearDown does not stop it twice.
        mGateway.stop();
        mGateway = null;
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Host.finishAsyncTasks();
        // Two toasts in all, one for each failed download.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(mController.get()).getNextStartedActivity());
    }
}
