/*
 * Wraps runTask of a VoiceTask as a Runnable, so the task's work can be passed wherever a Runnable
 * is accepted.
 */
package com.meituan.android.yoda.fragment;

final class VoiceTaskRunnable implements Runnable {
    private final VoiceFragment.VoiceTask task;

    private VoiceTaskRunnable(VoiceFragment.VoiceTask task) {
        this.task = task;
    }

    public static Runnable create(VoiceFragment.VoiceTask task) {
        return new VoiceTaskRunnable(task);
    }

    @Override
    public void run() {
        task.runTask();
    }

}
