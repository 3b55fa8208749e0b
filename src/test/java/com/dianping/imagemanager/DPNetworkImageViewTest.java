/*
 * Checks that DPNetworkImageView shows an image downloaded from the local server and keeps it in
 * the memory cache, so a second load works after the server has stopped, and that a missing image
 * shows the error color. The helper polls the view's drawable and advances Robolectric's main
 * looper between checks.
 */
package com.dianping.imagemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.dianping.imagemanager.core.cache.ImageCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import localserver.LocalApiServer;

@RunWith(RobolectricTestRunner.class)
public class DPNetworkImageViewTest {

    private static Drawable load(String url, boolean wait) throws InterruptedException {
        DPNetworkImageView view = new DPNetworkImageView(RuntimeEnvironment.getApplication());
        view.setImage(url);
        // Polls at most 100 times, about two seconds of sleep and two seconds of looper time, and
        // stops once the drawable is a bitmap or a color other than the placeholder, such as the
        // error color. With wait false it returns at once. Any drawable that is not a bitmap must
        // be a ColorDrawable, or the cast throws.
        for (int i = 0; wait && i < 100 && !(view.getDrawable() instanceof BitmapDrawable)
                && ((ColorDrawable) view.getDrawable()).getColor() == DPNetworkImageView.PLACEHOLDER_COLOR; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return view.getDrawable();
    }

    @Test
    public void anImageIsShownFromTheServerThenFromTheCacheAndAFailureShowsTheErrorImage() throws Exception {
        LocalApiServer server = new LocalApiServer().start();
        try {
            assertTrue(load(server.baseUrl() + "/images/shop.png", true) instanceof BitmapDrawable);
            assertTrue(ImageCacheManager.memoryCache().size() > 0);
            assertEquals(DPNetworkImageView.ERROR_COLOR, ((ColorDrawable) load(server.baseUrl() + "/gone.png", true)).getColor());
            server.stop();
            // With the server stopped and no waiting, a bitmap can only come from the cache that
            // the first load filled.
            assertTrue(load(server.baseUrl() + "/images/shop.png", false) instanceof BitmapDrawable);
        } finally {
            server.stop();
        }
    }
}
