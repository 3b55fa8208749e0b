/*
 * Takes one release package through three rounds that share the application and a freshly reset
 * updater: a corrupted download, a good download onto a nearly full disk, and a good download with
 * room that reaches the installer's checks. Each round accepts a new offer, which starts a new
 * DownLoadService. The static controller keeps that service so the test can check that it stopped
 * itself and destroy it before the next round.
 */
package com.dianping.update;

import static com.dianping.lite.MainThread.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import com.dianping.lite.MainActivity;
import com.dianping.lite.MiniProgram;
import com.dianping.update.a.UpdateManager;
import com.dianping.update.b.UpdateListener.UpdateStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import localserver.LocalApiServer;

/**
 * The release's package, from the update dialog to the installer. The system's download manager
 * is the device's part: the test plays it, fetching the file from the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownLoadServiceTest {

    /**
     * Holds the controller for the service started most recently; each acceptTheOffer call
     * replaces it.
     */
    private static org.robolectric.android.controller.ServiceController<DownLoadService> service;

    /** Accepts the update offer, runs the download service it starts and returns its request. */
    private static DownloadManager.Request acceptTheOffer(Application app) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.reset();
        main.findViewById(com.dianping.lite.R.id.button_1).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(com.dianping.lite.R.id.update_btn).performClick();
        // Pressing update only records the service intent under Robolectric, so the test creates
        // the service and delivers the start command itself.
        Intent started = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(DownLoadService.class, started).create().startCommand(0, 1);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request newest = null;
        // Scans ids 0 to 99 and keeps the last non-null request, so the request with the highest
        // id below 100 is taken as this offer's; an id of 100 or more would be missed.
        for (long id = 0; id < 100; id++) {
            newest = shadowOf(downloads).getRequest(id) != null ? shadowOf(downloads).getRequest(id) : newest;
        }
        return newest;
    }

    /** The download manager's part: the file lands at the request's destination, and the app hears of it. */
    private static File download(Application app, LocalApiServer server, DownloadManager.Request request, boolean corrupt) throws Exception {
        File file = new File(shadowOf(request).getDestination().getPath());
        file.getParentFile().mkdirs();
        // Only the path of the requested URI is used, resolved against the local server, because
        // the request's host is the example download host checked in the test.
        try (InputStream in = new URL(server.baseUrl() + shadowOf(request).getUri().getPath()).openStream();
             FileOutputStream out = new FileOutputStream(file)) {
            byte[] body = in.readAllBytes();
            // When corrupt is set this flips the lowest bit of the middle byte, for example index
            // 500 of a 1000-byte body; otherwise XOR with 0 leaves the body unchanged. The body
            // must be non-empty for the index to exist.
            body[body.length / 2] ^= corrupt ? 1 : 0;
            out.write(body);
        }
        // The status is set before the broadcast, so a status query made on hearing it finds the
        // download successful.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        return file;
    }

    @Test
    public void aDownloadWithABadDigestIsRefusedAndAGoodOneIsOfferedForInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The updater is one per process; this test's application gets its own, as a new process would.
        java.lang.reflect.Field updater = UpdateManager.class.getDeclaredField("instance");
        updater.setAccessible(true);
        updater.set(null, null);
        new com.dianping.lite.init.UpdateInitTask((com.dianping.lite.LiteApplication) app).init();
        // Gives the files directory 100000 blocks, 50000 of them free and available.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 50000, 50000);
        PackageInfo downloadsProvider = new PackageInfo();
        downloadsProvider.packageName = "com.android.providers.downloads";
        // Adds the downloads provider's package so the package manager reports it as installed.
        shadowOf(app.getPackageManager()).installPackage(downloadsProvider);
        LocalApiServer server = MiniProgram.serve();
        try {
            DownloadManager.Request request = acceptTheOffer(app);
            assertEquals("download.example", shadowOf(request).getUri().getHost());
            File corrupted = download(app, server, request, true);
            until(() -> UpdateManager.getInstance().getProgressState().getStatus() == UpdateStatus.DOWNLOAD_FAIL);
            assertEquals(UpdateStatus.DOWNLOAD_FAIL, UpdateManager.getInstance().getProgressState().getStatus());
            assertFalse(corrupted.exists());
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            service.destroy();

            // Too little room is left once the package is in: the update fails instead of staying at downloading.
            DownloadManager.Request cramped = acceptTheOffer(app);
            assertEquals(UpdateStatus.DOWNLOADING, UpdateManager.getInstance().getProgressState().getStatus());
            // Free space drops to 1000 blocks only after the offer, so the shortage appears once
            // the package has arrived.
            ShadowStatFs.registerStats(app.getFilesDir(), 100000, 1000, 1000);
            download(app, server, cramped, false);
            until(() -> UpdateManager.getInstance().getProgressState().getStatus() == UpdateStatus.DOWNLOAD_FAIL);
            assertEquals(UpdateStatus.DOWNLOAD_FAIL, UpdateManager.getInstance().getProgressState().getStatus());
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            service.destroy();
            ShadowStatFs.registerStats(app.getFilesDir(), 100000, 50000, 50000);
            // Every notification shown so far must have either no content intent or an immutable
            // one.
            for (android.app.Notification shown : shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                assertTrue(shown.contentIntent == null || shadowOf(shown.contentIntent).isImmutable());
            }

            download(app, server, acceptTheOffer(app), false);
            until(() -> UpdateManager.getInstance().getProgressState().getStatus() == UpdateStatus.DOWNLOAD_SUCCESS);
            assertEquals(UpdateStatus.DOWNLOAD_SUCCESS, UpdateManager.getInstance().getProgressState().getStatus());

            // The installer's checks: the server's package is no signed build of this app.
            android.app.AlertDialog complete = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            // The success dialog's positive button passes the downloaded package to the install
            // checks.
            complete.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            until(() -> UpdateManager.getInstance().getProgressState().getStatus() == UpdateStatus.TO_UPDATE);
            assertEquals("升级包被恶意软件篡改，存在严重安全隐患，请重新升级下载安装", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }
}
