/*
 * Wraps one ReconnectReason value read through getReason. DebugManager.removeReason matches
 * holders by comparing this value with ==.
 */
package com.dianping.nvtunnelkit.debug;

public class StatusHolder {

    public enum ReconnectReason {

        NONE,

        SOCKET_SECURE_KEY_CREATE,
        SOCKET_SECURE_KEY_SOON_EXPIRE,
        SOCKET_SECURE_KEY_EXPIRED,
        SOCKET_SECURE_TID_NOT_EXIST,
        SOCKET_SECURE_KEY_NOT_EXIST,

        CONNECTION_RACING,
        CONNECTION_TIMEOUT,
        CONNECTION_ACK_TIMEOUT,
        CONNECTION_SMART_ROUTING,
        CONNECTION_DO_RECONNECT
    }

    private ReconnectReason reason;

    public ReconnectReason getReason() {
        return reason;
    }
}
