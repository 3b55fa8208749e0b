/*
 * Ties the generic tunnel base class to TunnelConnection. The constructor forwards all settings
 * unchanged, and createTunnel is the factory override that builds a new TunnelConnection for each
 * given config and address.
 */
package com.dianping.nvtunnelkit.tunnel;

import android.content.Context;

import com.dianping.nvtunnelkit.config.NetworkConfig;
import com.dianping.nvtunnelkit.connection.ConnectionOptions;
import com.dianping.nvtunnelkit.connection.TunnelConfig;

import java.net.SocketAddress;

public class TunnelConnectionPool extends BaseTunnel<TunnelConnection> {

    public TunnelConnectionPool(Context context, PoolConfig poolConfig, TunnelConfig config, ConnectionOptions options) {
        super(context, poolConfig, config, options);
    }

    @Override
    protected TunnelConnection createTunnel(NetworkConfig config, SocketAddress address) {
        return new TunnelConnection(config, address);
    }
}
