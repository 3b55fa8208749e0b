package com.meituan.android.paybase.net;

/**
 * Request lifecycle callbacks; each method receives the requestCode identifying which request it
 * concerns.
 */
public interface ResultCallback {


    /**
     * Start Callback
     */
    void onStart2(int requestCode);

    /**
     * Error Callback
     *
     * @param e The exception
     */
    void onError(int requestCode, Exception e);

    /**
     * Success Callback
     *
     * @param result The result of the operation
     */
    void onSuccess(int requestCode, Object result);

    /**
     * finish Callback
     */
    void onFinish(int requestCode);
}
