/*
 * Single no-argument callback signalling the ready state.
 */
package com.dianping.videoview.listener;

public interface ReadyListener {
    void onReady();
}
