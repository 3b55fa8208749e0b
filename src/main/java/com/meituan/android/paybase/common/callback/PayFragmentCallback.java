package com.meituan.android.paybase.common.callback;

/**
 * A payment fragment that takes the back key from its screen: true when it handled it.
 */
public interface PayFragmentCallback {
    boolean onBackPressed();
}
