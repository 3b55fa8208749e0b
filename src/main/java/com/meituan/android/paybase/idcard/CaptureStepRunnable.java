/*
 * Captures two ints at creation and, when run, passes them to the capture activity's
 * updateCaptureState, so the call can be deferred with its arguments fixed in advance.
 */
package com.meituan.android.paybase.idcard;

final class CaptureStepRunnable implements Runnable {
    /**
     * Final, so later changes at the caller cannot alter what run passes on.
     */
    private final int firstValue;
    private final int secondValue;
    private final IdCardCaptureActivity activity;

    private CaptureStepRunnable(IdCardCaptureActivity activity, int first, int second) {
        this.activity = activity;
        this.firstValue = first;
        this.secondValue = second;
    }

    public static Runnable create(IdCardCaptureActivity activity, int first, int second) {
        return new CaptureStepRunnable(activity, first, second);
    }

    @Override
    public void run() {
        activity.updateCaptureState(firstValue, secondValue);
    }
}
