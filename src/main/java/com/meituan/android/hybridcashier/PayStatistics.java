/*
 * Writes the cashier's analytics events to the "pay" statistics channel. Each is a model-view
 * event with its own event id and the same page id, keyed by a page-info key generated from the
 * given context object. Some events carry a small value map. The three counters are static and are
 * read and reset as a group by drainCounters.
 */
package com.meituan.android.hybridcashier;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.HashMap;
import java.util.Map;

class PayStatistics {
    static long hitCount = 0;
    static long missCount = 0;
    static long errorCount = 0;

    /**
     * 预创建 webview
     *
     * @param context Page 的上下文
     */
    static void reportWebViewPrepare(Object context, boolean success) {
        Map<String, Object> values = new HashMap<>(8);
        // The flag is sent as the string "1" or "0", not as a boolean.
        values.put("prepared", success ? "1" : "0");
        Statistics.getChannel("pay")
                .writeModelView(AppUtil.generatePageInfoKey(context),
                        "b_pay_vjplwelj_mv", values, "c_pay_7c9fc4b4");
    }

    /**
     * 使用 webview
     *
     * @param context Page 的上下文
     */
    static void reportWebViewUse(Object context, boolean prepared) {
        Map<String, Object> values = new HashMap<>(8);
        values.put("prepared", prepared ? "1" : "0");
        Statistics.getChannel("pay")
                .writeModelView(AppUtil.generatePageInfoKey(context),
                        "b_pay_hlfcc2ia_mv", values, "c_pay_7c9fc4b4");
    }

    /**
     * 页面展示
     *
     * @param context Page 的上下文
     */
    static void reportPageShow(Object context) {
        // Carries no value map; null is passed in its place.
        Statistics.getChannel("pay")
                .writeModelView(AppUtil.generatePageInfoKey(context),
                        "b_pay_7dl2col0_mv", null, "c_pay_7c9fc4b4");
    }

    static void reportPageClose(Object context) {
        Statistics.getChannel("pay")
                .writeModelView(AppUtil.generatePageInfoKey(context),
                        "b_pay_yrcix052_mv", null, "c_pay_7c9fc4b4");
    }


    static void reportNativeError(Object context, int code) {
        Map<String, Object> values = new HashMap<>(8);
        // The code is stored as an Integer, unlike the string flags of the other events.
        values.put("code", code);
        Statistics.getChannel("pay")
                .writeModelView(AppUtil.generatePageInfoKey(context),
                        "b_pay_native_error_mv", values, "c_pay_7c9fc4b4");
    }


    // 返回当前计数并清零
    static String drainCounters() {
        // Copies are taken before zeroing so the result shows the counts as they were; for
        // example, 3 hits, 1 miss and 0 errors yield "3,1,0" and leave all three at zero.
        long _hit = hitCount;
        long _miss = missCount;
        long _error = errorCount;
        hitCount = 0;
        missCount = 0;
        errorCount = 0;
        return _hit + "," + _miss + "," + _error;
    }
}
