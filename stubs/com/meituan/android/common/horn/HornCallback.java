/*
 * Stand-in for the remote config SDK (an outside service that cannot be had here).
 */
package com.meituan.android.common.horn;

public interface HornCallback {
    void onChanged(boolean exist, String config);
}
