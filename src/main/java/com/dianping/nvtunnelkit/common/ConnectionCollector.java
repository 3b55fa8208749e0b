/*
 * Collects the connections reported as connected through ConnectionListener callbacks, in one list
 * that also serves as the lock. A success adds a connection only if it is absent and wakes every
 * thread waiting on the list's monitor. A close or a failure removes it. Subclasses may override
 * getTag to change the log tag. getConnections returns the list object itself, the same one used
 * as lock and monitor.
 */
package com.dianping.nvtunnelkit.common;

import com.dianping.nvtunnelkit.core.Connection;
import com.dianping.nvtunnelkit.core.ConnectionListener;
import com.dianping.nvtunnelkit.log.Logger;
import com.dianping.nvtunnelkit.log.TunnelTags;

import java.util.ArrayList;
import java.util.List;

public abstract class ConnectionCollector <T extends Connection> implements ConnectionListener<T> {

    private final static String TAG = TunnelTags.tagOf("NvConnectionCollector");
    private final List<T> connections = new ArrayList<T>();

    @Override
    public void onConnectSuccess(T connection) {
        Logger.log(getTag(), "onConnectSuccess.");
        synchronized (connections) {
            if (!connections.contains(connection)) {
                connections.add(connection);
                // Wakes threads blocked in wait() on this list so they can see the new connection.
                connections.notifyAll();
            }
        }
    }

    @Override
    public void onConnectClosed(T connection) {
        Logger.log(getTag(), "onConnectClosed.");
        synchronized (connections) {
            connections.remove(connection);
        }
    }

    @Override
    public void onConnectFailed(T connection, Throwable err) {
        Logger.log(getTag(), "onConnectFailed.", err);
        synchronized (connections) {
            connections.remove(connection);
        }
    }

    protected String getTag(){
        return TAG;
    }

    public List<T> getConnections() {
        return connections;
    }

}
