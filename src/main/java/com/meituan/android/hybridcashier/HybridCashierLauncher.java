/*
 * Starts the hybrid cashier activity for a caller and keeps the web view pool's settings in step
 * with cashier configuration. startHybridCashier stamps PayStatistics.hitCount and reports a page
 * close and an entry event. It then launches HybridCashierActivity for result code 92, which
 * CashierEntryActivity handles as a return result. onConfigChanged copies the prepare flag and
 * delay from CashierConfig into a new WebViewPool.PoolConfig.
 */
package com.meituan.android.hybridcashier;

import android.app.Activity;
import android.content.Intent;

import com.meituan.android.hybridcashier.a.CashierConfig;
import com.meituan.android.hybridcashier.a.ConfigListener;
import com.meituan.android.paybase.common.analyse.cat.CatAnalytics;

public class HybridCashierLauncher implements ConfigListener {

    private static HybridCashierLauncher sInstance;

    private static final String logTag = "hybrid cashier/" + HybridCashierLauncher.class.getName();

    public static HybridCashierLauncher getInstance() {
        if (sInstance == null) {
            synchronized (HybridCashierLauncher.class) {
                if (sInstance == null) {
                    sInstance = new HybridCashierLauncher();
                }
            }
        }
        return sInstance;

    }

    public void startHybridCashier(Activity activity, String tradeNumber, String payToken) {
        PayStatistics.hitCount = System.currentTimeMillis();
        PayStatistics.reportPageClose(activity);
        CatAnalytics.reportCommand("paybiz_entry_hybrid_cashier", 200);
        Intent intent = new Intent(activity, HybridCashierActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a HybridCashierActivity already in the task and clears
        // the activities above it, instead of stacking a second one. setPackage keeps the intent
        // inside this app.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setPackage(activity.getPackageName());
        intent.putExtra("trade_number", tradeNumber);
        intent.putExtra("pay_token", payToken);
        activity.startActivityForResult(intent, 92);
    }

    @Override
    public void onConfigChanged() {
        boolean prepareEnabled = CashierConfig.isPrepareEnabled();
        long prepareDelay = CashierConfig.getPrepareDelay();
        WebViewPool.PoolConfig config = new WebViewPool.PoolConfig(prepareEnabled, prepareDelay);
        WebViewPool.getInstance().setConfig(config);
    }

}
