/*
 * Wraps the demo activity's finishAsUnverified call in a Runnable so that code which takes tasks
 * can invoke it later.
 */
package com.meituan.android.paybase.idcard;

final class OcrRefreshRunnable implements Runnable {
    private final IdCardOcrDemoActivity activity;

    private OcrRefreshRunnable(IdCardOcrDemoActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IdCardOcrDemoActivity activity) {
        return new OcrRefreshRunnable(activity);
    }

    @Override
    public void run() {
        activity.finishAsUnverified();
    }
}
