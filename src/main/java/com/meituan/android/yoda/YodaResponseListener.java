package com.meituan.android.yoda;

/**
 * The listener the login screens pass to a verification.
 */
public interface YodaResponseListener extends VerifyResultListener {
}
