package com.meituan.mmp.lib.api.canvas;

/**
 * A hardware-accelerated canvas that can clear a rectangle itself. CanvasView draws in software,
 * so the commands take their software branch there.
 */
public interface HardwareCanvas {
    void clearRect(float left, float top, float right, float bottom);
}
