package com.sankuai.meituan.android.knb.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's web link, routed to the web screen, and the links a page follows there. */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {

    @Test
    public void theWebLinkOpensTheWebScreenOnItsUrlAndItsLinksAreFollowed() {
        // The target url is encoded into the link's url parameter, and the screen loads it
        // decoded, query included.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dplite://web?url=" + Uri.encode("https://m.example/help?a=1")));
        assertEquals(PageNavigator.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        PageNavigator navigator = Robolectric.buildActivity(PageNavigator.class, link).setup().get();
        assertTrue(navigator.isFinishing());
        Intent routed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BaseKNBWebViewActivity.class.getName(), routed.getComponent().getClassName());

        BaseKNBWebViewActivity screen = Robolectric.buildActivity(BaseKNBWebViewActivity.class, routed).setup().get();
        // The web view is the first child of the activity's content view.
        WebView page = (WebView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://m.example/help?a=1", shadowOf(page).getLastLoadedUrl());

        android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();
        // False means the WebView loads ordinary https links itself.
        assertFalse(client.shouldOverrideUrlLoading(page, "https://m.example/next"));
        // A dplite web link is taken over and its url is loaded in the same web view.
        assertTrue(client.shouldOverrideUrlLoading(page, "dplite://web?url=" + Uri.encode("https://m.example/other")));
        assertEquals("https://m.example/other", shadowOf(page).getLastLoadedUrl());
        // Any other dplite link is taken over and started as a new activity with the link as its
        // data.
        assertTrue(client.shouldOverrideUrlLoading(page, "dplite://selectcity"));
        assertEquals("dplite://selectcity", shadowOf(screen).getNextStartedActivity().getDataString());

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anIntentWithoutAUrlIsNotRouted() {
        PageNavigator navigator = Robolectric.buildActivity(PageNavigator.class, new Intent(Intent.ACTION_VIEW)).setup().get();
        // With no data, the navigator does not finish, and nothing is routed.
        assertFalse(navigator.isFinishing());
    }
}
