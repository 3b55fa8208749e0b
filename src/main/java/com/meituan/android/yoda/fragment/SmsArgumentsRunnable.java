/*
 * Wraps the SMS fragment's afterParseArguments as a Runnable, so the call can be passed wherever a
 * Runnable is accepted.
 */
package com.meituan.android.yoda.fragment;

final class SmsArgumentsRunnable implements Runnable {
    private final SmsFragment fragment;

    private SmsArgumentsRunnable(SmsFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(SmsFragment fragment) {
        return new SmsArgumentsRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.afterParseArguments();
    }

}
