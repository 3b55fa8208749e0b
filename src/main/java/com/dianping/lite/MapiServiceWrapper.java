package com.dianping.lite;

import com.dianping.dataservice.RequestListener;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiService;

/**
 * The mapi service as one screen sees it: every call goes to the application's service.
 */
public class MapiServiceWrapper implements MApiService {
    private final MApiService service;

    public MapiServiceWrapper(MApiService service) {
        this.service = service;
    }

    @Override
    public void exec(MApiRequest request, RequestListener listener) {
        service.exec(request, listener);
    }

    @Override
    public void abort(MApiRequest request, RequestListener listener, boolean mayInterruptIfRunning) {
        service.abort(request, listener, mayInterruptIfRunning);
    }
}
