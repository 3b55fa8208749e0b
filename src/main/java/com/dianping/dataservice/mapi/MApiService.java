package com.dianping.dataservice.mapi;

import com.dianping.dataservice.RequestListener;

/**
 * Runs API requests. The listener, which may be null, is called on the main thread.
 */
public interface MApiService {
    void exec(MApiRequest request, RequestListener listener);

    /**
     * Drops the request: its listener hears nothing more.
     */
    void abort(MApiRequest request, RequestListener listener, boolean mayInterruptIfRunning);
}
