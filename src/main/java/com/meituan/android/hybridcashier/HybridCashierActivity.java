/*
 * Hosts the hybrid cashier web page inside a pooled fragment. onCreate reads trade_number and
 * pay_token from the launching intent and installs a full-screen FrameLayout with a fixed id. It
 * then either recovers the fragment the system restored under that id or takes a new one from
 * WebViewPool and adds it. onStart loads the built cashier URL once per instance, and building
 * that URL also stamps timing values kept in PayStatistics. Back presses run the default handling
 * and then refresh the fragment.
 */
package com.meituan.android.hybridcashier;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meituan.android.hybridcashier.a.CashierConfig;

/**
 * 混合收银员
 */
public class HybridCashierActivity extends AppCompatActivity {
    private final static String logTag = HybridCashierActivity.class.getName();
    /**
     * Used both as the container view id and as the key for finding the fragment again after
     * recreation.
     */
    private final static int id = 10101010;

    private CashierFragment cashierFragment;
    private String tradeNumber;
    private String payToken;
    /**
     * Instance fields that are not kept in saved state, so a recreated activity starts with both
     * false and loads the URL again.
     */
    private boolean urlLoaded;
    private boolean startRecorded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // startRecorded is still false in a new instance, so PayStatistics.missCount gets the
        // creation time.
        if (!startRecorded) PayStatistics.missCount = System.currentTimeMillis();
        setupActionBar();
        readIntentExtras(getIntent());
        setContentView(createContainerLayout(), createLayoutParams());
        if (savedInstanceState != null) {
            // After recreation the fragment manager has already restored the fragment, so it is
            // looked up here rather than added a second time.
            cashierFragment = (CashierFragment) getFragmentManager().findFragmentById(id);
        }
        if (cashierFragment == null) {
            // A null lookup also reaches this branch, so a fresh pooled fragment covers both a
            // first launch and a failed restore.
            cashierFragment = WebViewPool.getInstance().getWebView();
            getFragmentManager().beginTransaction().add(id, cashierFragment).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // errorCount is stamped only on the first onStart of this instance; later restarts skip
        // it.
        if (!startRecorded) PayStatistics.errorCount = System.currentTimeMillis();
        startRecorded = true;
        // urlLoaded stops a return from the background from reloading the page and rebuilding its
        // statistics parameters.
        if (!urlLoaded) {
            cashierFragment.loadUrl(buildCashierUrl());
            urlLoaded = true;
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first and may finish the activity; the fragment is refreshed afterwards
        // either way.
        super.onBackPressed();
        cashierFragment.refresh();
    }

    private void readIntentExtras(Intent intent) {
        // With no intent, both values stay null.
        if (intent == null) return;
        tradeNumber = intent.getStringExtra("trade_number");
        payToken = intent.getStringExtra("pay_token");
    }

    private String buildCashierUrl() {
        Uri url = Uri.parse(CashierConfig.getNpayHost() + "/resource/hybrid_icashier/s/index.html?");
        Uri.Builder builder = url.buildUpon();
        // tradeNumber和payToken是必要的
        builder.appendQueryParameter("tradeno", tradeNumber);
        builder.appendQueryParameter("pay_token", payToken);
        // Unlike the entry screen, the success and redirect targets here are fixed rather than
        // taken from the caller.
        builder.appendQueryParameter("pay_success_url", "http://mpay.example/resource/icashier/s/notify.html?is_alipay=1&paytype=");
        builder.appendQueryParameter("redr_url", "http://mpay.example/resource/icashier/s/notify.html?is_alipay=1&paytype=");
        builder.appendQueryParameter("nb_app", CashierConfig.getMtUuid());
        builder.appendQueryParameter("nb_appversion", CashierConfig.getOrderSource());
        builder.appendQueryParameter("nb_uuid", CashierConfig.getDeviceUuid());
        builder.appendQueryParameter("nb_show_nav", "0");
        Location location = CashierConfig.getLocation();
        if (location != null) {
            builder.appendQueryParameter("nb_location", location.getLatitude() + "_" + location.getLongitude());
        }
        builder.appendQueryParameter("nb_ci", CashierConfig.getAppId());
        builder.appendQueryParameter("nb_channel", CashierConfig.getChannel());
        builder.appendQueryParameter("nb_platform", String.valueOf(CashierConfig.getPlatform()));
        builder.appendQueryParameter("nb_osversion", Build.VERSION.RELEASE);
        builder.appendQueryParameter("nb_deviceid", CashierConfig.getDeviceUuid());
        builder.appendQueryParameter("nb_device_model", Build.MODEL);
        builder.appendQueryParameter("token", CashierConfig.getToken());
        builder.appendQueryParameter("ci", CashierConfig.getAppId());
        builder.appendQueryParameter("uuid", CashierConfig.getDeviceUuid());
        builder.appendQueryParameter("version_name", CashierConfig.getOrderSource());
        builder.appendQueryParameter("utm_term", String.valueOf(CashierConfig.getPlatform()));
        builder.appendQueryParameter("utm_medium", CashierConfig.getToken());
        builder.appendQueryParameter("utm_content", CashierConfig.getChannel());
        builder.appendQueryParameter("utm_source", CashierConfig.getUid());
        builder.appendQueryParameter("utm_campaign", CashierConfig.getPayEnvironment());
        builder.appendQueryParameter("shark", CashierConfig.isSharkEnabled() ? "1" : "0");
        builder.appendQueryParameter("offline", CashierConfig.isOfflineEnabled() ? "1" : "0");
        // drainCounters is called once per URL build, and onStart limits URL builds to one per
        // instance.
        builder.appendQueryParameter("hc_stat_time", PayStatistics.drainCounters());
        builder.appendQueryParameter("hc_sdk_version", "1.0");
        // The query carries the pay token and user token, so only the bare URL is logged
        Log.d(logTag, builder.build().buildUpon().clearQuery().build().toString());
        return builder.build().toString();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    private FrameLayout createContainerLayout() {
        FrameLayout container = new FrameLayout(this);
        container.setId(id);
        return container;
    }

    private FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

}
