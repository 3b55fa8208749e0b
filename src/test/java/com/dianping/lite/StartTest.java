package com.dianping.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.meituan.mmp.lib.HeraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theLauncherOpensTheBundledPackage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HeraActivity.class.getName(), launched.getComponent().getClassName());
        assertEquals("file:///android_asset/dianping120.zip", launched.getStringExtra(HeraActivity.EXTRA_APP_PATH));

        HeraActivity hera = Robolectric.buildActivity(HeraActivity.class, launched).setup().get();
        for (int i = 0; i < 50 && hera.getPages().isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, hera.getPages().size());
        String url = shadowOf(hera.getPages().get(0).getWebView()).getLastLoadedUrl();
        assertTrue(url, url.endsWith("pages/index/index.html"));
    }
}
