/*
 * Callback receiving an informational event as two integer codes and returning a boolean.
 */
package com.dianping.videoview.listener;

public interface InfoListener {
    boolean onInfo(int what, int extra);
}
