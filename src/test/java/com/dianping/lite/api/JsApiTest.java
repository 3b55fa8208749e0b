/*
 * Drives the app's bridge APIs from the first page of an opened mini-program, backed by a local
 * API server, and checks each answer's JSON. Each test starts with a running server and a
 * logged-out account, and the server is stopped after each test. Answers come two ways: call
 * returns the callback's JSON directly, while bridge invoke returns nothing. For invoke, the test
 * lets the main thread run and then looks at the dialogs or activities the call started.
 */
package com.dianping.lite.api;

import static com.dianping.lite.MainThread.run;
import static com.dianping.lite.MainThread.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.dianping.lite.Device;
import com.dianping.lite.LiteApplication;
import com.dianping.lite.MiniProgram;
import com.dianping.lite.account.nativelogin.login.NativeLoginManager;
import com.dianping.lite.city.location.CityLocationProvider;
import com.dianping.lite.service.ServiceFactory;
import com.meituan.mmp.lib.HeraActivity;
import com.meituan.mmp.lib.page.Page;
import com.meituan.mmp.main.MMPEnvHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import localserver.LocalApiServer;

/**
 * The app's APIs as a page of the mini-program calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class JsApiTest {
    private LocalApiServer server;
    private HeraActivity hera;
    private Page page;
    /**
     * Counts calls so that each call in a test gets its own callback id: "1", "2" and so on.
     */
    private int calls;

    @Before
    public void open() throws Exception {
        Device.newLocator();
        server = MiniProgram.serve();
        hera = MiniProgram.open();
        // Every call goes through the first page the mini-program opened.
        page = hera.getPages().get(0);
        // The account service is one per process; an earlier test's user leaves first.
        LiteApplication.instance().accountService().logout();
    }

    @After
    public void stop() {
        server.stop();
    }

    private JSONObject call(String method, JSONObject param) throws Exception {
        // The pre-increment makes the first id "1", never "0".
        return MiniProgram.call(page, method, param, String.valueOf(++calls));
    }

    private JSONObject call(String method) throws Exception {
        return call(method, new JSONObject());
    }

    /**
     * Registers a bare package under this name with Robolectric's package manager shadow, and the
     * checkApp answer below changes once it is there.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void accountApisAnswerForTheLoggedInUserOnly() throws Exception {
        // While logged out, every account API fails or reports false, and errMsg is the method
        // name followed by ":fail".
        assertFalse(call("isLogined").getBoolean("isLogined"));
        assertEquals("getToken:fail", call("getToken").getString("errMsg"));
        assertEquals("getUserIdentifier:fail", call("getUserIdentifier").getString("errMsg"));
        assertEquals("getUserInfo:fail", call("getUserInfo").getString("errMsg"));
        assertFalse(call("updateUserInfo").getBoolean("isUpdate"));

        // Login completes asynchronously, so the test waits on the account service before asking
        // again.
        NativeLoginManager.getInstance().login("13800138000", "dianping123", "0", null, null, false, null, null,
                false, false, false, false);
        until(() -> LiteApplication.instance().accountService().isLogined());
        assertTrue(call("isLogined").getBoolean("isLogined"));
        // The token handed to the page is the account service's own.
        assertEquals(LiteApplication.instance().accountService().token(), call("getToken").getString("token"));
        assertEquals("u13800138000", call("getUserIdentifier").getString("userIdentifier"));
        assertEquals("u13800138000", call("getUserInfo").getJSONObject("userInfo").getString("userId"));
        assertTrue(call("updateUserInfo").getBoolean("isUpdate"));
        // The answer to logout is not checked; the next isLogined call shows its effect.
        call("logout");
        assertFalse(call("isLogined").getBoolean("isLogined"));
    }

    @Test
    public void getCityAnswersTheKeptCity() throws Exception {
        // No city is chosen in this test, so the answer is the city already held, id 2.
        JSONObject city = call("getCity");
        assertEquals("2", city.getString("cityId"));
        assertEquals("北京", city.getString("cityName"));
    }

    @Test
    public void appApisLookForTheFullAppAndOpenIt() throws Exception {
        // Without the full app, guideApp shows a dialog instead of starting anything.
        assertFalse(call("checkApp", new JSONObject().put("appName", "dp_nova")).getBoolean("hasInstall"));
        MiniProgram.bridge(page).invoke("guideApp", new JSONObject().put("url", "dianping://home").toString(), "g1");
        run(100);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Once the package is installed, checkApp reports it, and guideApp starts an activity in
        // that package instead of showing the dialog.
        install("com.dianping.v1");
        assertTrue(call("checkApp", new JSONObject().put("appName", "dp_nova")).getBoolean("hasInstall"));
        MiniProgram.bridge(page).invoke("guideApp", new JSONObject().put("url", "dianping://home").toString(), "g2");
        run(100);
        Intent guided = shadowOf(hera).getNextStartedActivity();
        assertEquals("com.dianping.v1", guided.getPackage());
        MiniProgram.bridge(page).invoke("launchApp", new JSONObject().put("appName", "dp_nova").put("url", "dianping://shop").toString(), "l1");
        run(100);
        // launchApp starts from the application context rather than the activity, so its intent is
        // read from the application's shadow; the intent carries the given url as its data.
        Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("dianping://shop", launched.getDataString());
        assertEquals("com.dianping.v1", launched.getPackage());
        MiniProgram.bridge(page).invoke("openSetting", "{}", "s1");
        run(100);
        // openSetting opens the system's app-details settings screen.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(hera).getNextStartedActivity().getAction());
    }

    @Test
    public void deviceApisAnswerTheIdsAndTheEnvironment() throws Exception {
        // Only a non-empty fingerprint is required; its content is not checked.
        assertTrue(call("getFingerprint").getString("fingerprint").length() > 0);
        JSONObject mina = call("getMinaInfo").getJSONObject("minaInfo");
        assertEquals("assets", mina.getString("minaVersion"));
        // envChange echoes the env back and also points the mapi_debug service at the matching
        // host.
        assertEquals("test", call("envChange", new JSONObject().put("env", "test")).getString("env"));
        assertEquals("mapi.test.example", ((ServiceFactory.MapiDebugHost) LiteApplication.instance().getService("mapi_debug")).getHost());
        MiniProgram.bridge(page).invoke("engine", "{}", "e1");
        run(100);
        // After the engine call, the service engine class is the web-view one.
        assertEquals(MMPEnvHelper.getWebViewServiceEngineClazz(), MMPEnvHelper.getServiceEngineClazz());
    }

    @Test
    public void getDPIdAnswersTheDeviceIdOnceIssued() throws Exception {
        // getDpid starts fetching the id. The test waits until the id is cached, then expects
        // getDPId to answer with that same id.
        com.dianping.lite.service.DpIdManager.getInstance().getDpid();
        until(() -> com.dianping.lite.service.DpIdManager.getInstance().getCachedDpid() != null);
        String dpid = com.dianping.lite.service.DpIdManager.getInstance().getCachedDpid();
        assertNotNull(dpid);
        assertEquals(dpid, call("getDPId").getString("dpid"));
    }

    @Test
    public void getLocationFailsUntilTheDeviceIsLocated() throws Exception {
        // Before any fix, getLocation fails. After the device is placed and a location request
        // reaches STATE_RGC_READY, it answers with the place to within 0.01 degrees.
        assertEquals("getLocation:fail", call("getLocation").getString("errMsg"));
        Device.placeAt(31.23, 121.47);
        LiteApplication.instance().locationService().requestLocation();
        until(() -> LiteApplication.instance().locationService().getState() == CityLocationProvider.STATE_RGC_READY);
        JSONObject location = call("getLocation");
        assertEquals(31.23, location.getDouble("latitude"), 0.01);
        assertEquals(121.47, location.getDouble("longitude"), 0.01);
    }
}
