/*
 * Callback receiving an error as two integer codes and returning a boolean.
 */
package com.dianping.videoview.listener;

public interface ErrorListener {
    boolean onError(int what, int extra);
}
