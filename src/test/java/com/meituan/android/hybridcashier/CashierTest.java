/*
 * Follows a trade link from the manifest's link routing, through the entry screen and into the
 * hybrid cashier's web page, with a local API server started before each test and stopped after
 * it. The entry screen starts the cashier for a result. The cashier loads a page from the server
 * whose body must report not paid. Backing out hands a cancel result to the entry screen, which
 * then finishes cancelled and opens the callback link. A second test shows that a link whose pay
 * token is absent is refused with a dialog and no cashier is started.
 */
package com.meituan.android.hybridcashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.dianping.lite.MainThread;
import com.dianping.lite.MiniProgram;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import localserver.LocalApiServer;

/** A trade link through the cashier entry to the hybrid cashier, whose server answers not paid. */
@RunWith(RobolectricTestRunner.class)
public class CashierTest {
    /**
     * The callback is itself a link carrying an encoded URL, so it is encoded a second time when
     * placed in the trade link's query; the test expects it back exactly as this string.
     */
    private static final String CALLBACK = "dplite://web?url=" + Uri.encode("https://m.example/order/T1");
    private LocalApiServer server;

    @Before
    public void setUp() throws Exception {
        // Started before any screen is built, because the cashier page URL is checked against this
        // server's base URL.
        server = MiniProgram.serve();
        // The remote config answers a moment after the start.
        MainThread.run(50);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Every trade link shares the same scheme, host and path, so tests differ only in the query.
     */
    private static Intent tradeLink(String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("meituanpayment://cashier/launch?" + query));
    }

    @Test
    public void aTradeIsShownNotPaidAndLeavingItCancelsToTheCallback() throws Exception {
        Intent link = tradeLink("trade_number=T1&pay_token=P1&is_cancel_to_url=true&callback_url=" + Uri.encode(CALLBACK));
        // Checks that the manifest routes the link to the entry screen, rather than only building
        // the entry screen directly.
        assertEquals(CashierEntryActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        CashierEntryActivity entry = Robolectric.buildActivity(CashierEntryActivity.class, link).setup().get();
        // The recorded request intent is kept, because receiveResult below must be given this same
        // intent to match the result to its request.
        Intent cashier = shadowOf(entry).getNextStartedActivityForResult().intent;
        assertEquals(HybridCashierActivity.class.getName(), cashier.getComponent().getClassName());

        HybridCashierActivity screen = Robolectric.buildActivity(HybridCashierActivity.class, cashier).setup().get();
        // The shadow of this web view records the URLs it was asked to load, though it renders
        // nothing.
        WebView page = (WebView) screen.getFragmentManager().findFragmentById(10101010).getView();
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/resource/hybrid_icashier/s/index.html?tradeno=T1&pay_token=P1"));
        // Fetches the loaded URL straight from the local server, since the shadow page has no
        // content; the "\\A" delimiter makes the scanner return the whole body as one token.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("未支付"));
        }

        // The shipped remote config's delay (3000 ms) reaches the web view pool.
        MainThread.until(() -> poolLogs().contains("3000ms"));
        // Only "3000ms" is waited for, but the full log line is asserted, and on failure all pool
        // logs become the message.
        assertTrue(poolLogs(), poolLogs().contains("\u5ef6\u8fdf\u521d\u59cb\u5316\uff1a3000ms"));

        // Backing out must finish the cashier; its result is then passed to the entry screen by
        // hand, because activities built separately do not deliver results to each other.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        shadowOf(entry).receiveResult(cashier, Activity.RESULT_CANCELED, null);
        assertTrue(entry.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(entry).getResultCode());
        // The link set is_cancel_to_url=true, and a cancel must then start the callback link,
        // compared as the exact string built above.
        assertEquals(CALLBACK, shadowOf(entry).getNextStartedActivity().getDataString());
    }

    private static String poolLogs() {
        StringBuilder logs = new StringBuilder();
        // Logs are collected under a tag made of a fixed prefix and the pool's full class name;
        // with none logged yet the result is empty, so the wait above keeps polling.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("hybrid cashier/" + WebViewPool.class.getName())) {
            logs.append(item.msg).append('\n');
        }
        return logs.toString();
    }

    @Test
    public void aTradeLinkWithoutItsPayTokenIsRefused() throws Exception {
        // The token is the literal text "null", which the entry screen must treat as missing.
        CashierEntryActivity entry = Robolectric.buildActivity(CashierEntryActivity.class, tradeLink("trade_number=T1&pay_token=null")).setup().get();
        // Lets posted main-thread work run, so the refusal dialog and the finish have happened
        // before the checks.
        MainThread.run(100);
        assertTrue(entry.isFinishing());
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertEquals(entry.getString(R.string.pay_hybrid_cashier__empty_param),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
