/*
 * Two-way channel: publish data on a channel, or make a synchronous call that returns a string.
 */
package com.meituan.mmp.lib.bridge;

public interface ScriptBridge {
    void publish(String channel, String data, String scopeId);

    String invokeSync(String method, String data, String channel);
}
