/*
 * Singleton that turns activity visibility and app foreground or background callbacks into
 * EventThread messages and FPS sampler resets. A visible activity posts event 3 plus a tick, and
 * an invisible one posts event 4. Background cancels pending ticks and resets an FpsSampler, and
 * foreground restarts the tick. Every thread call is skipped while eventThread is null.
 */
package com.meituan.metrics.sampler;

import android.app.Activity;

import com.meituan.metrics.lifecycle.ActivityStateListener;
import com.meituan.metrics.lifecycle.ForegroundListener;
import com.meituan.metrics.sampler.fps.FpsListener;
import com.meituan.metrics.sampler.fps.FpsSampler;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 采样管理类
 * 负责采样处理
 * 
 */

public class LifecycleManager implements ActivityStateListener, ForegroundListener {

    private static volatile LifecycleManager instance;

    //外部观察者
    private Collection<Object> observers = new ConcurrentLinkedQueue<Object>();

    private EventThread eventThread;

    private FpsListener fpsSampler;

    private LifecycleManager() {

    }

    public static LifecycleManager getInstance() {
        // Double-checked locking; the volatile field makes other threads see the instance only
        // once it is fully built.
        if (instance == null) {
            synchronized (LifecycleManager.class) {
                if (instance == null) {
                    instance = new LifecycleManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onActivityVisible(Activity activity) {
        if(eventThread != null) {
            // 3：页面可见事件
            eventThread.postEvent(3, activity);
            // trigger does not remove pending ticks as restart does, so each visible event can add
            // one more queued tick.
            eventThread.trigger();
        }
    }

    @Override
    public void onActivityInvisible(Activity activity) {
        if(eventThread != null) {
            // 4：页面不可见事件
            eventThread.postEvent(4, activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * 1.停止耗时采样，
     * 2.重置之前每秒帧数的采样
     */
    @Override
    public void onBackground() {
        if (eventThread != null) {
            eventThread.cancel();
        }
        // instanceof is false for null, so an unset sampler is skipped, as is any other
        // FpsListener.
        if (fpsSampler instanceof FpsSampler) {
            ((FpsSampler) fpsSampler).reset();
        }
    }

    /**
     * 耗时采样重新开始计时
     */
    @Override
    public void onForeground() {
        if (eventThread != null) {
            eventThread.restart();
        }
    }

    /**
     * 重置采样状态
     */
    public void restartTimer() {
        if (eventThread != null) {
            eventThread.restart();
        }
    }

    /**
     * 取消采样计时
     */
    public void cancelTimer() {
        if (eventThread != null) {
            eventThread.cancel();
        }
    }
}
