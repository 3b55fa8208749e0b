/*
 * Entry screen that reads trade details from its launching URI and hands off to one of two
 * cashiers. onCreate parses trade_number, pay_token, callback_url and is_cancel_to_url, and
 * finishes with an error dialog when either of the first two is missing. Otherwise it starts the
 * hybrid cashier through HybridCashierLauncher or opens a built web cashier URL with request code
 * 88. onActivityResult sends code 88 to the pay handlers and every other code, including the
 * hybrid cashier's 92, to the return handlers. Each path may open the callback URL, then sets
 * either RESULT_OK with extra result=1 or RESULT_CANCELED, and finishes.
 */
package com.meituan.android.hybridcashier;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.hybridcashier.a.CashierConfig;
import com.meituan.android.paybase.common.analyse.AnalyseReporter;
import com.meituan.android.paybase.common.analyse.cat.CatAnalytics;
import com.meituan.android.paybase.dialog.ErrorDialog;
import com.meituan.android.paybase.utils.LinkUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CashierEntryActivity extends AppCompatActivity {

    private static final String logTag = CashierEntryActivity.class.getName();

    /**
     * Set in onCreate and read by every finish path; empty when the query has no callback_url.
     */
    private String callbackUrl;
    /**
     * True only when is_cancel_to_url is exactly the lowercase string true; 1 or TRUE leave it
     * false.
     */
    private boolean cancelToUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is styled before parsing, so the error dialog shown on bad input appears over
        // a transparent window with no action bar.
        setupActionBar();
        setTransparentBackground();

        Map<String, String> tradeInfo = parseTradeParams(getIntent().getData());
        if (!validateParams(tradeInfo)) {
            // validateParams has already shown the dialog and called finish, so nothing more may
            // run here.
            return;
        }

        String tradeNumber = tradeInfo.get("TradeInfoKeyTradeNumber");
        String payToken = tradeInfo.get("TradeInfoKeyPayToken");
        callbackUrl = tradeInfo.get("TradeInfoKeyCallbackURL");
        cancelToUrl = TextUtils.equals(tradeInfo.get("TradeInfoKeyCancelToURL"), "true");

        // The hybrid cashier reports back with request code 92, which lands in handleReturnResult.
        // The web cashier uses 88, which lands in handlePayResult.
        if (CashierConfig.isHybridEnabled()) {
            HybridCashierLauncher.getInstance().startHybridCashier(this, tradeNumber, payToken);
        } else {
            launchLegacyCashier();
            String url = buildCashierUrl(tradeNumber, payToken, callbackUrl);
            LinkUtils.openLinkForResult(this, url, 88);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 88) {
            handlePayResult(resultCode);
        } else {
            handleReturnResult(resultCode);
        }
    }

    private void handlePayResult(int resultCode) {
        // Only result code 10 from the web cashier counts as paid. Any other code, including
        // RESULT_OK, is handled as a cancel.
        if (resultCode == 10) {
            onPayFinished();
        } else {
            onPayCancelled();
        }
    }

    private void onPayFinished() {
        AnalyseReporter.trackEvent("b_yp14lx7e", null);
        AnalyseReporter.logMethodCall(logTag, "onH5CashierPayFinish", "", "");
        // Status 200 marks a completed payment on this path; onPayCancelled reports -9854 under
        // the same key.
        CatAnalytics.reportCommand("paybiz_dispatch_hybrid_degradation", 200);

        if (!TextUtils.isEmpty(callbackUrl)) {
            LinkUtils.openLink(this, callbackUrl, false);
        }

        Intent bundle = new Intent();
        bundle.putExtra("result", 1);
        setResult(Activity.RESULT_OK, bundle);
        finish();
    }

    private void onPayCancelled() {
        // On cancel, the callback URL is opened only when the caller asked for it through
        // is_cancel_to_url.
        if (cancelToUrl && !TextUtils.isEmpty(callbackUrl)) {
            LinkUtils.openLink(this, callbackUrl, false);
            AnalyseReporter.logMessage("", "取消支付并跳转到 callback url", null);
            AnalyseReporter.trackEvent("b_pay_ghp3mxdq_mv", null);
        }

        setResult(Activity.RESULT_CANCELED);
        finish();
        // finish only schedules teardown, so this report still runs after it.
        CatAnalytics.reportCommand("paybiz_dispatch_hybrid_degradation", -9854);
    }

    private void handleReturnResult(int resultCode) {
        // Any result other than RESULT_CANCELED, including custom codes, is handled as success.
        if (resultCode == Activity.RESULT_CANCELED) {
            finishWithCancel();
        } else {
            finishWithSuccess();
        }
    }

    /**
     * Opens the callback URL first when one was given, then sets RESULT_OK with extra result=1.
     */
    public void finishWithSuccess() {
        if (!TextUtils.isEmpty(callbackUrl)) {
            LinkUtils.openLink(this, callbackUrl, false);
        }
        Intent intent = new Intent();
        intent.putExtra("result", 1);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void finishWithCancel() {
        if (cancelToUrl && !TextUtils.isEmpty(callbackUrl)) {
            LinkUtils.openLink(this, callbackUrl, false);
        }
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Missing parameters become empty strings and a missing cancel flag becomes 0, so these four
     * keys never hold null. A null URI gives an empty map, and lookups in it return null.
     */
    private Map<String, String> parseTradeParams(Uri uri) {
        if (uri == null) {
            return Collections.emptyMap();
        }

        String tradeNumber = uri.getQueryParameter("trade_number");
        String payToken = uri.getQueryParameter("pay_token");
        String callbackUrl = uri.getQueryParameter("callback_url");
        String cancelToUrl = uri.getQueryParameter("is_cancel_to_url");

        Map<String, String> tradeInfo = new HashMap<>(8);
        tradeInfo.put("TradeInfoKeyTradeNumber", tradeNumber == null ? "" : tradeNumber);
        tradeInfo.put("TradeInfoKeyPayToken", payToken == null ? "" : payToken);
        tradeInfo.put("TradeInfoKeyCallbackURL", callbackUrl == null ? "" : callbackUrl);
        tradeInfo.put("TradeInfoKeyCancelToURL", cancelToUrl == null ? "0" : cancelToUrl);
        return tradeInfo;
    }

    private boolean validateParams(Map<String, String> tradeInfo) {
        boolean valid = true;

        // TextUtils.isEmpty runs first, so a null from the empty map stops the check before
        // equalsIgnoreCase is called. The literal text null, in any letter case, is also rejected.
        // Both checks always run, so when both values are missing the event is reported twice.
        if (TextUtils.isEmpty(tradeInfo.get("TradeInfoKeyTradeNumber")) ||
                tradeInfo.get("TradeInfoKeyTradeNumber").equalsIgnoreCase("null")) {
            CatAnalytics.reportCommand("paybiz_dispatch_hybrid_degradation", 1120013);
            valid = false;
        }

        if (TextUtils.isEmpty(tradeInfo.get("TradeInfoKeyPayToken")) ||
                tradeInfo.get("TradeInfoKeyPayToken").equalsIgnoreCase("null")) {
            CatAnalytics.reportCommand("paybiz_dispatch_hybrid_degradation", 1120013);
            valid = false;
        }

        if (!valid) {
            // The dialog and finish happen together here, so the caller must stop after a false
            // return.
            ErrorDialog.show(this, getString(R.string.pay_hybrid_cashier__empty_param));
            finish();
        }

        return valid;
    }

    private String buildCashierUrl(String tradeNumber, String payToken, String callbackUrl) {
        Uri url = Uri.parse(CashierConfig.getNpayHost() + "/i/cashier/show/index?");
        // Uri.Builder URL-encodes each value appended below.
        Uri.Builder builder = url.buildUpon();
        // tradeNumber和payToken是必要的
        builder.appendQueryParameter("tradeno", tradeNumber);
        builder.appendQueryParameter("pay_token", payToken);
        // The success and redirect URLs are added only when the caller supplied a callback.
        if (callbackUrl != null && !TextUtils.isEmpty(callbackUrl)) {
            builder.appendQueryParameter("pay_success_url", callbackUrl);
            builder.appendQueryParameter("redr_url", callbackUrl);
        }
        builder.appendQueryParameter("nb_app", CashierConfig.getMtUuid());
        builder.appendQueryParameter("nb_appversion", CashierConfig.getOrderSource());
        builder.appendQueryParameter("nb_uuid", CashierConfig.getDeviceUuid());
        builder.appendQueryParameter("nb_show_nav", "0");
        Location location = CashierConfig.getLocation();
        if (location != null) {
            // Latitude and longitude are joined with an underscore; for example, 31.2 and 121.5
            // give 31.2_121.5.
            builder.appendQueryParameter("nb_location", location.getLatitude() + "_" + location.getLongitude());
        }
        builder.appendQueryParameter("nb_ci", CashierConfig.getAppId());
        builder.appendQueryParameter("nb_channel", CashierConfig.getChannel());
        builder.appendQueryParameter("nb_platform", String.valueOf(CashierConfig.getPlatform()));
        builder.appendQueryParameter("nb_osversion", Build.VERSION.RELEASE);
        builder.appendQueryParameter("nb_deviceid", CashierConfig.getDeviceUuid());
        builder.appendQueryParameter("nb_device_model", Build.MODEL);
        builder.appendQueryParameter("auth", "v2");
        builder.appendQueryParameter("nb_degradation", "1");
        builder.appendQueryParameter("dp_cityid", CashierConfig.getAppId());
        builder.appendQueryParameter("token", CashierConfig.getToken());
        builder.appendQueryParameter("ci", CashierConfig.getAppId());
        builder.appendQueryParameter("uuid", CashierConfig.getDeviceUuid());
        builder.appendQueryParameter("version_name", CashierConfig.getOrderSource());
        builder.appendQueryParameter("utm_term", String.valueOf(CashierConfig.getPlatform()));
        builder.appendQueryParameter("utm_medium", CashierConfig.getToken());
        builder.appendQueryParameter("utm_content", CashierConfig.getChannel());
        builder.appendQueryParameter("utm_source", CashierConfig.getUid());
        builder.appendQueryParameter("utm_campaign", CashierConfig.getPayEnvironment());
        // The query carries the pay token and user token, so only the bare URL is logged
        Log.d(logTag, builder.build().buildUpon().clearQuery().build().toString());
        return builder.build().toString();
    }

    private void launchLegacyCashier() {
        // Only a page-close statistic is reported before the web cashier link opens.
        PayStatistics.reportPageClose(this);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    private void setTransparentBackground() {
        getWindow().setBackgroundDrawableResource(R.color.pay_hybrid_cashier__transparent);
    }

}
