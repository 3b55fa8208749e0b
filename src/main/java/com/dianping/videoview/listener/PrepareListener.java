/*
 * Single no-argument callback signalling that preparation has finished.
 */
package com.dianping.videoview.listener;

public interface PrepareListener {
    void onPrepared();
}
