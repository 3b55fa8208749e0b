package com.dianping.nvnetwork;

/**
 * An interceptor that runs next to the network, after the others.
 */
public interface NetworkInterceptor extends Interceptor {
}
