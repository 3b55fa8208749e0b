package com.dianping.dataservice;

/**
 * Told on the main thread when a request finishes or fails.
 */
public interface RequestListener<Q extends DataRequest, R extends Response> {
    void onRequestFinish(Q request, R response);

    void onRequestFailed(Q request, R response);
}
