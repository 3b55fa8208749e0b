package com.meituan.android.yoda.config;

import com.meituan.android.yoda.retrofit.Error;

/**
 * How a screen treats a failed check.
 */
public class ErrorChecker {
    /** The request could not reach the server. */
    public static final int NETWORK_ERROR = -1;
    /** The request code has expired or been used up: sliding again cannot pass. */
    public static final int REQUEST_CODE_INVALID = 121048;

    /** The errors that end the verification: the screen closes and the caller hears the error. */
    public static boolean isTerminalCode(int code) {
        return code == REQUEST_CODE_INVALID;
    }

    public static boolean isNetworkError(Error error) {
        return error != null && error.code == NETWORK_ERROR;
    }
}
