/*
 * Callback interface that delivers a result string paired with the request id it answers.
 */
package com.meituan.mmp.lib.bridge;

public interface Callback2 {
    void onResult(String reqId, String data);
}
