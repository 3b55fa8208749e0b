/*
 * Starts the network monitor at app start with the channel from AppEnvironment and a union-id
 * provider that returns the cached dpid.
 */
package com.dianping.lite.init;

import com.dianping.lite.LiteApplication;
import com.dianping.lite.service.DpIdManager;
import com.dianping.nvnetwork.NetworkMonitor;

public class NetworkInitTask extends InitTask {
    public NetworkInitTask(LiteApplication application) {
        super(application);
    }

    @Override
    public void init() {
        NetworkMonitor.init(application,
                248, 0,
                AppEnvironment.getChannel(),
                false,
                new NetworkMonitor.UnionIdProvider() {
                    @Override
                    public String unionid() {
                        // The monitor calls this when it needs the id, so it gets whatever dpid is
                        // cached at that moment, not the value at init.
                        return DpIdManager.getInstance().getCachedDpid();
                    }
                });
    }
}
