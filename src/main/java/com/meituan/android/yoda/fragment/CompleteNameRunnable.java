/*
 * Wraps the name fragment's onInitViewRun as a Runnable, so the call can be passed wherever a
 * Runnable is accepted.
 */
package com.meituan.android.yoda.fragment;

final class CompleteNameRunnable implements Runnable {
    private final CompleteNameFragment fragment;

    private CompleteNameRunnable(CompleteNameFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(CompleteNameFragment fragment) {
        return new CompleteNameRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.onInitViewRun();
    }

}
