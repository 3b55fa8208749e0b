/*
 * Single no-argument callback signalling that a stop has happened.
 */
package com.dianping.videoview.listener;

public interface StopListener {
    void onStopped();
}
