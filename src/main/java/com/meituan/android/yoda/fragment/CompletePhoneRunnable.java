/*
 * Wraps the phone fragment's onInitViewRun as a Runnable, so the call can be passed wherever a
 * Runnable is accepted.
 */
package com.meituan.android.yoda.fragment;

final class CompletePhoneRunnable implements Runnable {
    private final CompletePhoneFragment fragment;

    private CompletePhoneRunnable(CompletePhoneFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(CompletePhoneFragment fragment) {
        return new CompletePhoneRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.onInitViewRun();
    }

}
