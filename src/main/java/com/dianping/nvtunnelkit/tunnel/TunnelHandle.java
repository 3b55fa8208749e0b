/*
 * Connection view that ResponseDecoder uses for connected state, ConnectionManager access and
 * session binding.
 */
package com.dianping.nvtunnelkit.tunnel;

public interface TunnelHandle extends SessionResolver {
    boolean isConnected();

    ConnectionManager getState();

    void bindSession(RequestSession session);
}
