package com.dianping.lite;

import static com.dianping.lite.MainThread.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dianping.lite.service.ServiceFactory;
import com.dianping.nvnetwork.NetworkMonitor;
import com.meituan.mmp.lib.HeraActivity;
import com.meituan.mmp.main.MMPEnvHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import localserver.LocalApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Intent launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }


    @Test
    public void theApplicationStartsItsTasksInTheMainProcess() {
        assertNotNull(MMPEnvHelper.getEnvInfo());
        assertNotNull(MMPEnvHelper.getNavigationBarFactory());
        assertNotNull(com.dianping.update.a.UpdateManager.getInstance().getUpdater());
    }

    @Test
    public void aFirstLaunchWipesTheFilesAndALaterOneKeepsThem() throws Exception {
        File old = new File(RuntimeEnvironment.getApplication().getFilesDir(), "old.txt");
        assertTrue(old.createNewFile());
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
    public void theFirstStartedAndLastStoppedScreensMoveTheAppBetweenForegroundAndBackground() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().start();
        assertFalse(NetworkMonitor.isBackground());
        main.stop();
        assertTrue(NetworkMonitor.isBackground());
    }
}
