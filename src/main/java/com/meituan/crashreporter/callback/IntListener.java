/*
 * Callback that carries a single integer progress value.
 */
package com.meituan.crashreporter.callback;

public interface IntListener {

    void onProgress(int progress);

}
