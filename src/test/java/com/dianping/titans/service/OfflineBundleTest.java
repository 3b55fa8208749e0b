/*
 * Opens the web screen on a page inside SCOPE, registers that scope's offline config, downloads
 * its bundle from the local server, then asks the screen's WebViewClient which requests the bundle
 * answers. Before registration nothing is intercepted. Afterwards files in the bundle come back as
 * offline responses, and files missing from it return null, leaving them to the network. Each test
 * gets its own server, started before it and stopped after it.
 */
package com.dianping.titans.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dianping.lite.MainThread;
import com.dianping.lite.MiniProgram;
import com.sankuai.meituan.android.knb.base.BaseKNBWebViewActivity;

import localserver.LocalApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

/** A page's offline bundle, fetched from the bundle server and answering the web screen's requests. */
@RunWith(RobolectricTestRunner.class)
public class OfflineBundleTest {
    private static final String SCOPE = "https://m.example/help/";
    private LocalApiServer server;

    @Before
    public void startServer() throws Exception {
        server = MiniProgram.serve();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aRegisteredScopesBundleAnswersItsFilesAndLeavesOthersToTheNetwork() throws Exception {
        Intent intent = new Intent().putExtra("url", SCOPE + "index.html");
        BaseKNBWebViewActivity screen = Robolectric.buildActivity(BaseKNBWebViewActivity.class, intent).setup().get();
        // The test takes the WebView to be the first child of the activity's content view.
        WebView page = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Before any scope is registered the main document isn't intercepted, and null lets the
        // WebView fetch it itself.
        assertNull(client.shouldInterceptRequest(page, request(SCOPE + "index.html", true)));

        AtomicReference<String> registered = new AtomicReference<>();
        // The scope goes into the config URL as an encoded query parameter, since it holds slashes
        // and a colon; the callback records code and message as one string.
        OfflineServiceManager.getWebViewHandler(page).register(SCOPE, server.baseUrl() + "/knb/sw/config?scope=" + Uri.encode(SCOPE),
                (scope, code, message) -> registered.set(code + " " + message));
        AtomicReference<Object> updated = new AtomicReference<>();
        OfflineBundleManager.updateBundles(screen, Collections.singletonList(new ResourceKey.Builder().scope(SCOPE)
                .entry((key, error) -> updated.set(error == null ? "ok" : error)).build()));
        // Registration and the bundle update both report through callbacks, so the test waits
        // until both have answered before checking them.
        MainThread.until(() -> registered.get() != null && updated.get() != null);
        assertEquals("0 succeed", registered.get());
        assertEquals("ok", updated.get());

        WebResourceResponse script = client.shouldInterceptRequest(page, request(SCOPE + "app.js?v=2", false));
        assertNotNull(script);
        assertEquals(200, script.getStatusCode());
        assertEquals("UTF-8", script.getEncoding());
        assertEquals("text/javascript", script.getMimeType());
        assertEquals("application/javascript", script.getResponseHeaders().get("content-type"));
        assertEquals("offline", script.getResponseHeaders().get("x-titansx-link"));
        // A Scanner with the \A delimiter reads the whole stream as one token, which gives the
        // file's full text.
        assertEquals("document.title = '帮助中心';", new Scanner(script.getData(), "UTF-8").useDelimiter("\\A").next());
        assertNotNull(client.shouldInterceptRequest(page, request(SCOPE + "index.html", true)));
        // A file the bundle lacks returns null, so the WebView falls back to the network.
        assertNull(client.shouldInterceptRequest(page, request(SCOPE + "missing.css", false)));
    }

    /**
     * Builds a minimal GET request with no headers, no redirect and no gesture; only the URL and
     * the main-frame flag vary between calls.
     */
    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return mainFrame;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
