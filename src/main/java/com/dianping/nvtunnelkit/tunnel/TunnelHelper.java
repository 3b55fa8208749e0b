/*
 * Static helpers for tunnel connections. getTimeoutByNetwork picks an ack timeout from the
 * connection's config by the current network type, and the other two methods forward to
 * NetworkUtils2 so tunnel code shares one monotonic millisecond clock and one IP-suffix rule.
 */
package com.dianping.nvtunnelkit.tunnel;

import com.dianping.nvtunnelkit.config.NetworkConfig;
import com.dianping.nvtunnelkit.util.NetworkState;
import com.dianping.nvtunnelkit.util.NetworkUtils2;

public class TunnelHelper {

    private TunnelHelper() { }

    public static long getTimeoutByNetwork(TunnelConnection connection) {
        NetworkConfig networkConfig = connection.getConfig();
        int network = NetworkState.getNetworkType();
        // Types 2 and 3 have their own timeouts; any other type value falls back to the default.
        if (network == 2) {
            return networkConfig.getAckTimeoutForType2();
        } else if (network == 3) {
            return networkConfig.getAckTimeoutForType3();
        }

        return networkConfig.getDefaultAckTimeout();
    }

    /**
     * Based on System.nanoTime, so only differences between readings carry meaning, not the value
     * itself.
     */
    public static long nowMillis() {
        return NetworkUtils2.nanoTimeMillis();
    }

    public static int getIpSuffixValue(String ip) {
        return NetworkUtils2.getIpSuffixValue(ip);
    }
}
