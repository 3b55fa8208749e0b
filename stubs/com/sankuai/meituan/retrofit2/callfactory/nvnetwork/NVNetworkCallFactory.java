/*
 * Stand-in for the maker's fork of Retrofit (outside code that no registry serves): the call
 * factory that sends a Retrofit call through an nvnetwork service.
 */
package com.sankuai.meituan.retrofit2.callfactory.nvnetwork;

import com.dianping.nvnetwork.NVDefaultNetworkService;

public final class NVNetworkCallFactory {
    private final NVDefaultNetworkService service;

    private NVNetworkCallFactory(NVDefaultNetworkService service) {
        this.service = service;
    }

    public static NVNetworkCallFactory create(NVDefaultNetworkService service) {
        return new NVNetworkCallFactory(service);
    }
}
