/*
 * Launches the main screen twice against the local server and checks the bundle path each launch
 * hands to the next activity: the first launch opens the bundled asset zip and starts a download,
 * and the second opens the downloaded zip. Both launches share one application and the updater's
 * recorded version, so the second launch sees what the first left behind.
 */
package com.dianping.lite.update;

import static com.dianping.lite.MainThread.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dianping.lite.MainActivity;
import com.dianping.lite.MiniProgram;
import com.meituan.mmp.lib.HeraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import localserver.LocalApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {

    @Test
    public void aNewerBundleIsDownloadedAndOpensAtTheNextLaunch() throws Exception {
        LocalApiServer server = MiniProgram.serve();
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("file:///android_asset/dianping120.zip", first.getStringExtra(HeraActivity.EXTRA_APP_PATH));
            File pending = new File(CachePaths.getPropertiesPath(RuntimeEnvironment.getApplication(), "YOUR_MINI_APP_ID", true));
            // The first launch only starts the download, so the test waits for the pending
            // properties file to appear before relaunching.
            until(pending::isFile);
            assertTrue(pending.isFile());

            Robolectric.buildActivity(MainActivity.class).setup();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            String path = next.getStringExtra(HeraActivity.EXTRA_APP_PATH);
            assertTrue(path, path.endsWith(LocalApiServer.BUNDLE_VERSION + ".zip") && new File(path).isFile());
            assertEquals(LocalApiServer.BUNDLE_VERSION, AppUpdater.getCurrentVersion());
        } finally {
            server.stop();
        }
    }
}
