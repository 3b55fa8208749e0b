/*
 * Operations to configure retries and auto-reconnect, connect, list, remove and close a set of
 * connections of type T.
 */
package com.dianping.nvtunnelkit.common;

import com.dianping.nvtunnelkit.core.Connection;

import java.net.SocketAddress;
import java.util.List;

public interface ConnectionManager<T extends Connection> {

    void setRetryCount(int retryCount);

    void setConnections(List<T> connections);

    void setAutoReconnect(boolean autoReconnect);

    void connect();

    List<T> getConnections();

    List<SocketAddress> getSocketAddresses();

    void removeConnection(T connection);

    void close();

}
