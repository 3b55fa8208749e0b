/*
 * Mutable holder for pool settings handed to the tunnel base class.
 */
package com.dianping.nvtunnelkit.tunnel;

public class PoolConfig {

    public BaseTunnel.TunnelCallback callback;
    public boolean autoRetry;
    public boolean reuseConnections;

}
