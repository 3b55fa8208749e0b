/*
 * Callback that HornConfig invokes, with no arguments, after each accepted remote config.
 */
package com.meituan.android.hybridcashier.a;

public interface ConfigListener {
    void onConfigChanged();
}
