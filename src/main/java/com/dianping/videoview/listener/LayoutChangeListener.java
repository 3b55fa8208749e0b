/*
 * Callback given the new left, top, right and bottom edges after a layout change.
 */
package com.dianping.videoview.listener;

public interface LayoutChangeListener {
    void onLayoutChanged(int left, int top, int right, int bottom);
}
