package com.dianping.lite;

import static com.dianping.lite.MainThread.until;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dianping.lite.service.ServiceFactory;
import com.meituan.mmp.lib.HeraActivity;
import com.meituan.mmp.lib.page.Page;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import localserver.LocalApiServer;

/** The mini-program as the launcher opens it, and its pages' calls through the script bridge. */
public final class MiniProgram {
    private MiniProgram() {
    }

    /** The local API server, with the app's API hosts pointed at it. */
    public static LocalApiServer serve() throws Exception {
        LocalApiServer server = new LocalApiServer().start();
        ((ServiceFactory.MapiDebugHost) LiteApplication.instance().getService("mapi_debug")).setHost(server.host());
        System.setProperty("upload.server", server.baseUrl());
        System.setProperty("pay.server", server.baseUrl());
        System.setProperty("bundle.server", server.baseUrl() + "/knb");
        return server;
    }

    public static HeraActivity open() throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup();
        HeraActivity hera = Robolectric.buildActivity(HeraActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        until(() -> !hera.getPages().isEmpty());
        Page page = hera.getPages().get(0);
        // The web engine's part: the page has loaded.
        shadowOf(page.getWebView()).getWebViewClient().onPageFinished(page.getWebView(), shadowOf(page.getWebView()).getLastLoadedUrl());
        return hera;
    }

    /** Calls an API as the page's script does and waits for the answer script. */
    public static JSONObject call(Page page, String method, JSONObject param, String callbackId) throws Exception {
        bridge(page).invoke(method, param.toString(), callbackId);
        String prefix = "HeraJSBridge.invokeCallbackHandler(\"" + callbackId + "\",";
        until(() -> String.valueOf(shadowOf(page.getWebView()).getLastEvaluatedJavascript()).startsWith(prefix));
        String script = String.valueOf(shadowOf(page.getWebView()).getLastEvaluatedJavascript());
        assertTrue(script, script.startsWith(prefix));
        return new JSONObject(script.substring(prefix.length(), script.length() - 1));
    }

    public static HeraActivity.JsBridge bridge(Page page) {
        return (HeraActivity.JsBridge) shadowOf(page.getWebView()).getJavascriptInterface("HeraJSCore");
    }
}
