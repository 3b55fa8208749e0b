/*
 * Runs the app's mapi service against a local HTTP server, whose host is set as the debug host
 * before each test and stopped after it. Each request goes through one shared handler, which
 * records the result or the error and the looper it ran on. await then polls until the handler has
 * answered. The tests cover a successful answer on the main thread, the account host being sent to
 * the debug host, failures from a 404 and from an unreachable host, and an aborted request that
 * gets no answer.
 */
package com.dianping.dataservice.mapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dianping.archive.DPObject;
import com.dianping.lite.LiteApplication;
import com.dianping.lite.data.SplashInfo;
import com.dianping.lite.requests.LogoutRequest;
import com.dianping.lite.requests.SplashRequest;
import com.dianping.lite.service.ServiceFactory;
import com.dianping.model.SimpleMsg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalApiServer;

@RunWith(RobolectricTestRunner.class)
public class MApiServiceTest {
    private LocalApiServer server;
    private Object result;
    private SimpleMsg error;
    /**
     * Set by both callbacks, so a non-null value means an answer arrived; exec waits on it, and a
     * test that sends twice must clear it in between.
     */
    private Looper calledOn;

    private final RequestHandler<Object> handler = new RequestHandler<Object>() {
        @Override
        public void onRequestFinish(ApiResponse<Object> request, Object finished) {
            result = finished;
            calledOn = Looper.myLooper();
        }

        @Override
        public void onRequestFailed(ApiResponse<Object> request, SimpleMsg failed) {
            error = failed;
            calledOn = Looper.myLooper();
        }
    };

    @Before
    public void startServer() throws Exception {
        server = new LocalApiServer().start();
        debugHost(server.host());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void debugHost(String host) {
        ((ServiceFactory.MapiDebugHost) LiteApplication.instance().getService("mapi_debug")).setHost(host);
    }

    /**
     * Gives up after at most 200 rounds of 20 ms, about 4 s, without failing; the later assertions
     * are what catch a timeout.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(20);
            // Robolectric does not run the main looper by itself; idle() runs the tasks posted to
            // it, which is how the handler's callbacks get delivered.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void exec(ApiResponse request) throws Exception {
        LiteApplication.instance().mapiService().exec(request, handler);
        await(() -> calledOn != null);
    }

    @Test
    public void aRequestIsAnsweredFromTheServerOnTheMainThread() throws Exception {
        SplashRequest splash = new SplashRequest();
        splash.viewCount = 1;
        splash.splashId = "spring-2026";
        exec(splash.fetch());

        SplashInfo info = (SplashInfo) result;
        assertSame(Looper.getMainLooper(), calledOn);
        assertTrue(info.isPresent);
        // The request sends viewCount 1 and the test expects the answer to carry 2.
        assertEquals(2, info.viewCount);
        // The picture address is expected to be the server's base url plus the splashId sent in
        // the request.
        assertEquals(server.baseUrl() + "/images/splash/spring-2026.png", info.picUrl);
        assertEquals(3000, info.showTime);
    }

    @Test
    public void theAccountHostIsRedirectedToTheDebugHostsMapiPath() throws Exception {
        AtomicReference<String> received = new AtomicReference<>();
        // The endpoint keeps the token it receives, so the test can see that the request reached
        // the local server.
        server.endpoint("/mapi/mlogin/logout.api", params -> {
            received.set(params.get("token"));
            return LocalApiServer.ok(new DPObject("StatusResult").edit().put("Token", params.get("token")).build());
        });
        LogoutRequest logout = new LogoutRequest();
        logout.token = "t1";
        exec(logout.build());

        assertNull(error);
        assertEquals("t1", received.get());
    }

    @Test
    public void serverErrorsAndUnreachableHostsFailWithAMessage() throws Exception {
        // The url names another host, yet the test expects the local server's 404 with the path in
        // the body.
        exec(MApiRequestFactory.create("http://mapi.listings.example/mapi/none.bin", CacheType.DISABLED, SplashInfo.ARCHIVE_CREATOR));
        assertEquals(404, error.statusCode());
        assertTrue(error.content().contains("/mapi/none.bin"));

        // Both fields are cleared so that the second exec waits for a new answer and does not
        // return at once.
        error = null;
        calledOn = null;
        // Points the service at port 1 on loopback, where the test expects no server; the failure
        // there carries a negative status code.
        debugHost("127.0.0.1:1");
        exec(new SplashRequest().fetch());
        assertTrue(error.statusCode() < 0);
    }

    @Test
    public void anAbortedRequestIsNotAnswered() throws Exception {
        ApiResponse request = new SplashRequest().fetch();
        LiteApplication.instance().mapiService().exec(request, handler);
        // The request is aborted right after exec; the looper is then idled for about 0.5 s, and
        // neither callback may run.
        LiteApplication.instance().mapiService().abort(request, handler, true);
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(calledOn);
    }
}
