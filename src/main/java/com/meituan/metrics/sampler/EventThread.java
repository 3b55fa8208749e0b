/*
 * Named HandlerThread whose handler receives messages: what 1 is a timer tick, which trigger adds,
 * cancel clears and restart reduces to one pending copy. Other events carry their arguments
 * wrapped in a WeakReference.
 */
package com.meituan.metrics.sampler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 处理采样事件的线程
 *
 */

public class EventThread extends HandlerThread {

    private Handler handler;

    //重新开始计时
    public void restart() {
        //只保留最近的一次计时采样
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    //发送一次计时消息
    public void trigger() {
        handler.sendEmptyMessage(1);
    }

    //发送事件，并生成弱引用的msgObj
    public void postEvent(int what, Object... objects) {
        // The message object is the WeakReference, not the array, so the receiver must call get()
        // and handle null.
        Message hMessage = handler.obtainMessage(what, new WeakReference(objects));
        hMessage.sendToTarget();
    }

    //移除消息
    public void cancel() {
        handler.removeMessages(1);
    }

    protected EventThread() {
        super("EventThread");
    }
}
