/*
 * Captures a string at creation and, when run, calls the confirm list fragment's onInitViewRun
 * with it, so the value travels with the call as a Runnable.
 */
package com.meituan.android.yoda.fragment;

final class ConfirmListRunnable implements Runnable {
    private final ConfirmListFragment fragment;
    private final String value;

    private ConfirmListRunnable(ConfirmListFragment fragment, String value) {
        this.fragment = fragment;
        this.value = value;
    }

    public static Runnable create(ConfirmListFragment fragment, String value) {
        return new ConfirmListRunnable(fragment, value);
    }

    @Override
    public void run() {
        fragment.onInitViewRun(value);
    }

}
