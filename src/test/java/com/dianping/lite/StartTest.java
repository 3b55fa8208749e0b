/*
 * Drives the app's start under Robolectric. MainActivity finishes and starts HeraActivity with the
 * bundled program, and the start sends credit events named open and exit to the local server under
 * the device id. It also turns a share code copied to the clipboard into a started page, and shows
 * a splash over the first page. Most tests point the API hosts at the local server, then advance
 * the main looper with MainThread.run or until while background work completes. The clipboard
 * monitor lives once per process, so one test clears it by reflection.
 */
package com.dianping.lite;

import static com.dianping.lite.MainThread.run;
import static com.dianping.lite.MainThread.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dianping.lite.monitor.ClipboardMonitor;
import com.dianping.lite.service.DpIdManager;
import com.dianping.lite.service.ServiceFactory;
import com.meituan.mmp.lib.HeraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Sets up MainActivity, which must finish at once, and returns the intent it started. Callers
     * either inspect that intent or build HeraActivity from it.
     */
    private static Intent launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }


    @Test
    public void theStartReportsItsOpeningAndOpensThePageOfACopiedShareCode() throws Exception {
        LocalApiServer server = MiniProgram.serve();
        try {
            // The monitor is one per process and keeps its application; a new process makes its own.
            java.lang.reflect.Field monitor = ClipboardMonitor.class.getDeclaredField("instance");
            monitor.setAccessible(true);
            monitor.set(null, null);
            ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText(null, "复制整段话￥DP8H2K￥打开点评"));
            // The device id is read before the launch so that the server's credit records for it
            // can be looked up.
            String dpid = DpIdManager.getInstance().getCachedDpid();
            Robolectric.buildActivity(MainActivity.class).setup();
            AtomicReference<Intent> shared = new AtomicReference<>();
            // Keeps only a started intent that has data, as the share link does. The wait ends
            // once both the link and the open credit have arrived.
            until(() -> {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && next.getData() != null) {
                    shared.set(next);
                }
                return shared.get() != null && server.credits(dpid).contains("open");
            });
            assertTrue(server.credits(dpid).toString(), server.credits(dpid).contains("open"));
            assertEquals("dplite://web?url=https%3A%2F%2Fm.listings.example%2Franking%2Fhangzhou", shared.get().getDataString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aFirstLaunchWipesTheFilesAndALaterOneKeepsThem() throws Exception {
        File old = new File(RuntimeEnvironment.getApplication().getFilesDir(), "old.txt");
        assertTrue(old.createNewFile());
        // The first launch deletes the file written before it. The second launch leaves the newly
        // written file in place. Both launches start the same bundled program.
        Intent first = launch();
        assertFalse(old.exists());
        assertEquals(HeraActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("file:///android_asset/dianping120.zip", first.getStringExtra(HeraActivity.EXTRA_APP_PATH));

        assertTrue(old.createNewFile());
        Intent second = launch();
        assertTrue(old.exists());
        assertEquals("file:///android_asset/dianping120.zip", second.getStringExtra(HeraActivity.EXTRA_APP_PATH));
    }

    @Test
    public void theProgramShowsItsFirstPageUnderTheSplashUntilItsTimeIsUp() throws Exception {
        LocalApiServer server = MiniProgram.serve();
        try {
            HeraActivity hera = Robolectric.buildActivity(HeraActivity.class, launch()).setup().get();
            View decor = hera.getWindow().getDecorView();
            assertNotNull(decor.findViewById(R.id.root_container));
            // After one second the first page has loaded and the skip button shows. After three
            // more seconds, four in all, the splash container has gone.
            run(1000);
            assertEquals(1, hera.getPages().size());
            String url = shadowOf(hera.getPages().get(0).getWebView()).getLastLoadedUrl();
            assertTrue(url, url.endsWith("pages/index/index.html"));
            assertEquals(View.VISIBLE, decor.findViewById(R.id.splash_skip).getVisibility());
            run(3000);
            assertNull(decor.findViewById(R.id.root_container));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aFailedSplashRequestTakesTheSplashAway() throws Exception {
        ((ServiceFactory.MapiDebugHost) LiteApplication.instance().getService("mapi_debug")).setHost("127.0.0.1:1");
        HeraActivity hera = Robolectric.buildActivity(HeraActivity.class, launch()).setup().get();
        run(2500);
        assertNull(hera.getWindow().getDecorView().findViewById(R.id.root_container));
    }

    @Test
    public void eachReturnToTheForegroundIsReportedToTheServer() throws Exception {
        LocalApiServer server = MiniProgram.serve();
        try {
            String dpid = DpIdManager.getInstance().getCachedDpid();
            // Only create and start are called. Stopping and starting again counts as a return to
            // the foreground and adds a second exit credit.
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().start();
            until(() -> server.credits(dpid).contains("exit"));
            main.stop();
            main.start();
            until(() -> java.util.Collections.frequency(server.credits(dpid), "exit") == 2);
            assertEquals(2, java.util.Collections.frequency(server.credits(dpid), "exit"));
        } finally {
            server.stop();
        }
    }
}
