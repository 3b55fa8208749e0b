package com.meituan.android.yoda.util;

import android.os.CountDownTimer;

/**
 * Counts down until a code may be sent again: each tick hands on the text for the send button,
 * and the end runs the finish action.
 */
public class SmsCountDownTimer {
    public interface TickListener {
        void onTick(String text);
    }

    private final CountDownTimer timer;
    private boolean running;

    private SmsCountDownTimer(long totalMillis, long intervalMillis, final TickListener tick, final Runnable finish) {
        timer = new CountDownTimer(totalMillis, intervalMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                tick.onTick("重新发送(" + (millisUntilFinished + 999) / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                running = false;
                finish.run();
            }
        };
    }

    public static SmsCountDownTimer create(long totalMillis, long intervalMillis, TickListener tick, Runnable finish) {
        return new SmsCountDownTimer(totalMillis, intervalMillis, tick, finish);
    }

    public void start() {
        running = true;
        timer.start();
    }

    public void cancel() {
        running = false;
        timer.cancel();
    }

    public boolean isRunning() {
        return running;
    }
}
