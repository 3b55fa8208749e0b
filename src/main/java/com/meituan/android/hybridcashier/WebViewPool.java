/*
 * Keeps ready-built cashier fragments so a request can be served without building one. getWebView
 * hands out the first pooled fragment, or builds one when the pool is empty. Then, if caching is
 * allowed, it posts prepareTask on the main thread after the configured delay to build and pool
 * another. setConfig switches this on or off: disabling clears the pool, and enabling schedules a
 * build. Adding, removing and clearing pool entries all happen while holding the private lock.
 */
package com.meituan.android.hybridcashier;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理 webview 的预加载和缓存
 */
class WebViewPool {
    private static final String TAG = "hybrid cashier/" + WebViewPool.class.getName();

    private final Object lock = new Object();

    /**
     * True until the first createWebView call, which names its timing task differently from all
     * later ones.
     */
    private boolean firstInit = true;

    private boolean prepared;

    /**
     * Bound to the main looper, so prepareTask, and with it delayed fragment creation and pooling,
     * runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private List<CashierFragment> pool = new ArrayList<>(16);

    /**
     * Starts enabled with a 3001 ms delay until setConfig supplies another config.
     */
    private PoolConfig config = PoolConfig.defaults();

    private static volatile WebViewPool instance = null;

    private WebViewPool() {
        Log.d(TAG, "TitansWebViewProvider: Provider \u521d\u59cb\u5316");
    }

    static WebViewPool getInstance() {
        if (instance == null) {
            synchronized (WebViewPool.class) {
                if (instance == null) {
                    instance = new WebViewPool();
                }
            }
        }
        return instance;
    }


    CashierFragment getWebView() {
        CashierFragment fragment;
        Log.d(TAG, "getWebView: \u5c1d\u8bd5\u83b7\u53d6\u5df2\u521d\u59cb\u5316\u7684 WebView");
        // An empty pool means a fragment is built on the spot and reported as not prepared.
        // Otherwise the first entry is handed out, reported as prepared and removed.
        if (pool.isEmpty()) {
            Log.d(TAG, "getWebView: \u6ca1\u83b7\u53d6\u5230\u5df2\u521d\u59cb\u5316\u7684 WebView");
            fragment = createWebView();
            PayStatistics.reportWebViewUse(fragment, false);
        } else {
            Log.d(TAG, "getWebView: \u83b7\u53d6\u5230\uff0c\u79fb\u9664\u5df2\u7ecf\u4f7f\u7528\u7684 WebView");
            fragment = pool.get(0);
            PayStatistics.reportWebViewUse(fragment, true);
            synchronized (lock) {
                pool.remove(fragment);
            }
        }
        // Checked after the removal, so handing out one of two pooled fragments, which leaves size
        // 1, still schedules a replacement.
        if (canCache()) {
            Log.d(TAG, "getWebView: "+ config.delayMs + "ms \u540e\u521d\u59cb\u5316\u65b0\u7684 WebView");
            prepareAfter(config.delayMs);
        }
        return fragment;
    }

    private void prepareAfter(long delay) {
        Log.d(TAG, "prepareWebViewAfter: \u5ef6\u8fdf\u521d\u59cb\u5316\uff1a" + delay + "ms");
        prepared = true;
        // Each call posts the shared prepareTask once more, and earlier posts stay queued, so each
        // call leads to one build.
        handler.postDelayed(prepareTask, delay);
    }

    private Runnable prepareTask = new Runnable() {
        @Override
        public void run() {
            CashierFragment webView = createWebView();
            // cacheWebView re-checks canCache under the lock, so a fragment built after the pool
            // was disabled or reached two entries is not added; the prepare event is reported with
            // true either way.
            cacheWebView(webView);
            PayStatistics.reportWebViewPrepare(webView, true);
        }
    };

    private CashierFragment createWebView() {
        String name;
        if (firstInit) {
            firstInit = false;
            name = "MetricsTaskNameWebViewFirstInit";
        } else {
            name = "MetricsTaskNameWebViewNormalInit";
        }
        com.meituan.metrics.f.TimedTask task = com.meituan.metrics.f.TimedTask.start(name);
        task.step("start");

        Log.d(TAG, "prepareWebView: \u521d\u59cb\u5316 WebView");
        CashierFragment fragment = new CashierFragment();
        task.step("finish").end();
        return fragment;
    }

    private void cacheWebView(CashierFragment webView) {
        if (webView == null) {
            return;
        }
        synchronized (lock) {
            if (canCache()) {
                Log.d(TAG, "cachePreparedWebView: \u9884\u521d\u59cb\u5316\u7684 WebView \u5165\u6c60");
                pool.add(webView);
            }
        }
        prepared = false;
    }

    private void clearPool() {
        synchronized (lock) {
            // Clears only while the current config is disabled; setConfig assigns the new config
            // before calling this, so switching to disabled empties the pool.
            if (!config.enabled) {
                Log.d(TAG, "clearPreparedWebView: \u6e05\u9664\u5df2\u7ecf\u521d\u59cb\u5316\u597d\u7684 WebView");
                pool.clear();
            }
        }
    }

    private boolean canCache() {
        // Allows an add while at most one fragment is pooled, so sizes 0 and 1 pass and 2 does
        // not, and the pool never exceeds two entries.
        return config.enabled && pool.size() <= 1;
    }

    void setConfig(PoolConfig config) {
        // A config equal to the current one (same enabled flag and delay) is ignored, so
        // delivering it again schedules no extra build.
        if (config.equals(this.config)) {
            return;
        }
        Log.d(TAG, "setConfig: \u914d\u7f6e\u53d1\u751f\u53d8\u5316");
        this.config = config;
        if (!this.config.enabled) {
            clearPool();
        } else {
            prepareAfter(config.delayMs);
        }
    }

    public static class PoolConfig {
        boolean enabled;

        long delayMs;

        static PoolConfig defaults() {
            return new PoolConfig(true, 3001);
        }

        PoolConfig(boolean enabled, long delayMs) {
            this.enabled = enabled;
            this.delayMs = delayMs;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof PoolConfig)) {
                return false;
            }
            PoolConfig another = (PoolConfig) obj;
            if (this.enabled != another.enabled) {
                return false;
            }
            if (this.delayMs != another.delayMs) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = this.enabled ? 1 : 0;
            // Folds the 64-bit delay into an int by XOR-ing its high and low halves, using the
            // same two fields that equals compares.
            result = 31 * result + (int)(this.delayMs ^ (this.delayMs >>> 32));
            return result;
        }
    }
}
