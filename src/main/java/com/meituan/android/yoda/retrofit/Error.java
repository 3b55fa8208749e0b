package com.meituan.android.yoda.retrofit;

/**
 * Why a verification could not be done: a code and a message to show.
 */
public class Error {
    public int code;
    public String message;
    /** Set when the server sends the user to another verification under this new code. */
    public String requestCode;

    public Error() {
    }

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
