/*
 * Drives the mini-program runtime from a test page: page navigation and the back key, host APIs
 * and custom APIs with activity results, network and file APIs against a local server, failure
 * answers, native custom events, and cover views. Calls go in either through MiniProgram.call or
 * directly through the page's JsBridge. Answers are read from the returned JSON or, for events
 * sent to the page, from the last script the page's WebView evaluated. The base class supplies the
 * shared fields page, hera and server.
 */
package com.meituan.mmp.lib;

import static com.dianping.lite.MainThread.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dianping.lite.MainActivity;
import com.dianping.lite.MiniProgram;
import com.dianping.lite.OnTheFirstPage;
import com.meituan.mmp.main.CustomApi;
import com.meituan.mmp.main.IApiCallback;
import com.meituan.mmp.main.MMPEnvHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import com.dianping.archive.DPObject;

import localserver.LocalApiServer;

/**
 * The mini-program runtime as the launcher opens it: the page's script calls go in through the
 * page's "HeraJSCore" bridge, and the answers come back as scripts the page runs.
 */
@RunWith(RobolectricTestRunner.class)
public class HeraActivityTest extends OnTheFirstPage {

    /**
     * Reads the shadow WebView's last evaluated script, which is how events pushed to the page are
     * observed; it is null before any script has run.
     */
    private String lastScript() {
        return shadowOf(page.getWebView()).getLastEvaluatedJavascript();
    }

    /**
     * Passes the test's page to MiniProgram.call, so every call targets the first page; tests then
     * read errMsg and the other result fields from the returned object.
     */
    private JSONObject call(String method, JSONObject param, String callbackId) throws Exception {
        return MiniProgram.call(page, method, param, callbackId);
    }

    /**
     * A depth-first search over the view tree that is true only for a TextView with exactly this
     * text that is also shown. isShown requires the view and all its ancestors to be visible, so a
     * title hidden behind a pushed page does not count.
     */
    private static boolean shows(android.view.View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theFirstPageIsShownWithItsTitleAndPagesGoBackAndForth() throws Exception {
        assertTrue(shadowOf(page.getWebView()).getLastLoadedUrl().endsWith("pages/index/index.html"));
        assertTrue(shows(hera.getWindow().getDecorView(), "大众点评"));
        // The query string is kept on the loaded page: "pages/mine/mine?from=index" becomes
        // "pages/mine/mine.html?from=index".
        call("navigateTo", new JSONObject().put("url", "pages/mine/mine?from=index"), "1");
        assertEquals(2, hera.getPages().size());
        assertFalse(shows(hera.getWindow().getDecorView(), "大众点评"));
        assertTrue(shadowOf(hera.getPages().get(1).getWebView()).getLastLoadedUrl().endsWith("pages/mine/mine.html?from=index"));
        // Back pops the second page and brings the first page's title back into view.
        hera.onBackPressed();
        assertEquals(1, hera.getPages().size());
        assertTrue(shows(hera.getWindow().getDecorView(), "大众点评"));
    }

    @Test
    public void aHostApiRunsWithItsScreenSetAndHearsItsActivityResult() throws Exception {
        // Before the grant, authSetting has no userLocation key at all, rather than a false value.
        JSONObject setting = call("getSetting", new JSONObject(), "2");
        assertEquals("getSetting:ok", setting.getString("errMsg"));
        assertFalse(setting.getJSONObject("authSetting").has("userLocation"));
        // Marks fine location as granted by OR-ing the granted flag into the entry at that
        // permission's index in requestedPermissions. If the manifest does not request the
        // permission, indexOf gives -1 and the array access throws.
        android.content.pm.PackageInfo installed = shadowOf(hera.getPackageManager()).getInternalMutablePackageInfo("com.dianping.lite");
        installed.requestedPermissionsFlags[java.util.Arrays.asList(installed.requestedPermissions).indexOf(android.Manifest.permission.ACCESS_FINE_LOCATION)]
                |= android.content.pm.PackageInfo.REQUESTED_PERMISSION_GRANTED;
        setting = call("getSetting", new JSONObject(), "12");
        assertTrue(setting.getJSONObject("authSetting").getBoolean("userLocation"));

        final AtomicReference<String> heard = new AtomicReference<>();
        // The custom API starts an activity in invoke and records "appId:resultCode:picked" in
        // onActivityResult, which shows both the screen context and the result routing.
        MMPEnvHelper.registerCustomApi("pickSomething", null, new CustomApi() {
            @Override
            public void invoke(String api, JSONObject param, IApiCallback callback) {
                startActivityForResult(new Intent(getContext(), MainActivity.class));
            }

            @Override
            public void onActivityResult(int resultCode, Intent data, IApiCallback callback) {
                heard.set(getAppId() + ":" + resultCode + ":" + data.getStringExtra("picked"));
            }
        });
        // Invoking through the JsBridge by name and callback id is the path the page's own script
        // takes.
        HeraActivity.JsBridge bridge = MiniProgram.bridge(page);
        bridge.invoke("pickSomething", "{}", "3");
        run(100);
        Intent started = shadowOf(hera).getNextStartedActivityForResult().intent;
        // The delivered result should reach the custom API; RESULT_OK is -1, so the expected
        // record is "YOUR_MINI_APP_ID:-1:x".
        shadowOf(hera).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("picked", "x"));
        assertEquals("YOUR_MINI_APP_ID:" + Activity.RESULT_OK + ":x", heard.get());
    }

    @Test
    public void theNetworkApisTalkToTheServer() throws Exception {
        final AtomicReference<Map<String, String>> received = new AtomicReference<>();
        server.endpoint("/echo", params -> {
            received.set(params);
            return LocalApiServer.ok(new DPObject("Echo"));
        });
        // The request's data is sent as a JSON string, and the server endpoint receives its q
        // field as a plain parameter.
        JSONObject answer = call("request", new JSONObject().put("url", server.baseUrl() + "/echo")
                .put("data", new JSONObject().put("q", "noodles").toString()), "4");
        assertEquals(200, answer.getInt("statusCode"));
        assertEquals("noodles", received.get().get("q"));

        JSONObject download = call("downloadFile", new JSONObject().put("url", server.baseUrl() + "/images/a.png"), "5");
        String tempFilePath = download.getString("tempFilePath");
        assertTrue(tempFilePath, tempFilePath.startsWith("wdfile://") && tempFilePath.endsWith(".png"));
        // The wdfile path from downloadFile maps through toFile to a non-empty local file.
        assertTrue(hera.toFile(tempFilePath).length() > 0);

        // The file is written through the same wdfile mapping so that uploadFile can read it back
        // by its wdfile path.
        File note = hera.toFile("wdfile://note.txt");
        try (FileOutputStream out = new FileOutputStream(note)) {
            out.write("uploaded words".getBytes("UTF-8"));
        }
        server.endpoint("/upload", params -> {
            received.set(params);
            return LocalApiServer.ok(new DPObject("Upload"));
        });
        JSONObject upload = call("uploadFile", new JSONObject().put("url", server.baseUrl() + "/upload")
                .put("filePath", "wdfile://note.txt").put("name", "file"), "6");
        assertEquals(200, upload.getInt("statusCode"));
        // The uploaded file's bytes appear somewhere in the parameters the endpoint received.
        assertTrue(received.get().toString().contains("uploaded words"));
    }

    @Test
    public void unknownAndFailingApisAnswerWithFailures() throws Exception {
        // An unregistered API answers "noSuchApi:fail not supported", while a malformed request
        // URL gives a bare "request:fail".
        assertEquals("noSuchApi:fail not supported", call("noSuchApi", new JSONObject(), "7").getString("errMsg"));
        assertEquals("request:fail", call("request", new JSONObject().put("url", "not a url"), "8").getString("errMsg"));
        // A wdfile path that climbs with "../" segments is expected to fail.
        assertEquals("uploadFile:fail", call("uploadFile", new JSONObject().put("url", server.baseUrl() + "/upload")
                .put("filePath", "wdfile://../../escape.txt").put("name", "file"), "9").getString("errMsg"));
        File privateFile = new File(hera.getFilesDir(), "private.txt");
        try (FileOutputStream out = new FileOutputStream(privateFile)) {
            out.write("private words".getBytes("UTF-8"));
        }
        assertEquals("uploadFile:fail", call("uploadFile", new JSONObject().put("url", server.baseUrl() + "/upload")
                .put("filePath", "file://" + privateFile.getAbsolutePath()).put("name", "file"), "10").getString("errMsg"));
    }

    @Test
    public void aNativeCustomEventReachesThePage() throws Exception {
        MMPEnvHelper.registerCustomEvent("onRedDotListener").onCustomEventDispatch(new JSONObject().put("count", 3));
        // The test waits 1100 before reading the script; the event arrives with its payload
        // wrapped in an array and a trailing view id of 0.
        run(1100);
        assertEquals("HeraJSBridge.subscribeHandler(\"onRedDotListener\",[{\"count\":3}],0)", lastScript());
    }

    @Test
    public void aCoverViewAnimatesAndSendsItsTouchesToThePage() throws Exception {
        TextView label = new TextView(hera);
        // The position is passed as a JSON string, not a nested object.
        assertTrue(page.insertCoverView(label, new JSONObject().put("position",
                new JSONObject().put("left", 0).put("top", 0).put("width", 50).put("height", 20).toString())));
        ((android.view.View) label.getParent()).setId("badge".hashCode());
        JSONObject param = new JSONObject().put("viewId", "badge").put("__mmp__viewId", page.getViewId())
                .put("duration", 10).put("finalStyle", new JSONObject().put("opacity", 0.5));
        assertEquals("animateCoverView:ok", call("animateCoverView", param, "10").getString("errMsg"));
        // The call returns only after the wrapper's alpha is at the final opacity of 0.5.
        assertEquals(0.5f, ((android.view.View) label.getParent()).getAlpha(), 0.01f);
        // param.put changes the same object, so this call reuses the duration and style but names
        // a view that does not exist.
        assertEquals("animateCoverView:fail", call("animateCoverView", param.put("viewId", "none"), "11").getString("errMsg"));

        long now = SystemClock.uptimeMillis();
        ((android.view.View) label.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        run(100);
        assertTrue(lastScript(), lastScript().startsWith("HeraJSBridge.subscribeHandler(\"onTouchStart\",{\"id\":\"" + "badge".hashCode()));
    }
}
