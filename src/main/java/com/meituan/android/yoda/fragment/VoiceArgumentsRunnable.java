/*
 * Wraps the voice fragment's afterParseArguments as a Runnable, so the call can be passed wherever
 * a Runnable is accepted.
 */
package com.meituan.android.yoda.fragment;

final class VoiceArgumentsRunnable implements Runnable {
    private final VoiceFragment fragment;

    private VoiceArgumentsRunnable(VoiceFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(VoiceFragment fragment) {
        return new VoiceArgumentsRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.afterParseArguments();
    }

}
