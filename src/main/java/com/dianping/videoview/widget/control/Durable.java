package com.dianping.videoview.widget.control;

/**
 * Exposes a single integer duration through getDuration.
 */
public interface Durable {
    int getDuration();
}
