/*
 * Stand-in for the OneId SDK (an outside service that cannot be had here).
 */
package com.meituan.android.common.unionid.oneid.cache;

public interface DpidCallback {
    void call(String dpid);
}
