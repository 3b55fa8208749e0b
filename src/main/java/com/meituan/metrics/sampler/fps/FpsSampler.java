/*
 * Choreographer frame callback that counts frames over windows of windowNanos. When a window ends
 * it stores the count as fps, capped at 60, and sends message 2. doFrame posts itself again on
 * every frame, so sampling runs until reset removes the callback and zeroes all counters. It also
 * totals the gaps between frames and counts them.
 */
package com.meituan.metrics.sampler.fps;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.view.Choreographer;

import com.meituan.metrics.util.Logger;

/**
 * 采样每秒帧数
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class FpsSampler implements Choreographer.FrameCallback,
        FpsListener {

    private double fps;

    //上一帧的时间
    private long lastFrameNanos;
    //帧间隔总时长
    private long totalFrameNanos;
    //当前采样窗口的起始时间
    private long windowStart;
    //采样窗口时长
    private long windowNanos;
    //当前采样窗口内的帧数
    private int frameCount;
    //总缝隙数
    private int frameDeltaCount;
    //渲染UI 延时的控制
    private Choreographer choreographer;
    //handler发送FPS事件
    private Handler handler;
    private boolean running;

    public void reset() {
        Logger.d("metrics FpsSampler", "reset=============");
        lastFrameNanos = 0;
        totalFrameNanos = 0;
        frameDeltaCount = 0;
        windowStart = 0;
        frameCount = 0;
        fps = 0;
        if (choreographer != null) {
            // Removing the callback breaks the re-posting loop in doFrame; running is cleared only
            // when a choreographer exists.
            choreographer.removeFrameCallback(this);
            running = false;
        }
    }

    // 记录下时间，计算fps
    // fps：在最近windowNanos的时间段内，每秒屏幕渲染次数
    @Override
    public void doFrame(long frameTimeNanos) {
        // A value of 0 means no earlier frame, so the first frame after reset records no gap.
        if (lastFrameNanos > 0) {
            final long frameDeltaNanos = frameTimeNanos - lastFrameNanos;
            totalFrameNanos += frameDeltaNanos;
            frameDeltaCount += 1;
            lastFrameNanos = frameTimeNanos;
        } else {
            lastFrameNanos = frameTimeNanos;
        }

        // Example with windowNanos of one second and frames every 10 ms: the start frame sets
        // windowStart, frames at 10 to 990 ms count 99, and the frame at 1000 ms publishes 99,
        // capped to 60. fps is a per-second rate only when the window is one second.
        final long timeSlice = frameTimeNanos - windowStart;
        if (windowStart == 0) {
            windowStart = frameTimeNanos;
            frameCount = 0;
        } else if (timeSlice >= windowNanos) {
            fps = frameCount;
            if (fps > 60.0) {
                fps = 60.0;
            }
            //发送FPS事件
            handler.sendEmptyMessage(2);

            windowStart = frameTimeNanos;
            frameCount = 0;
        } else {
            ++frameCount;
        }

        // Each posted frame callback fires once, so it must be posted again to get the next frame.
        this.choreographer.postFrameCallback(this);
    }
}
