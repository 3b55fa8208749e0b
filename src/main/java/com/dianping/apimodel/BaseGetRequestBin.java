package com.dianping.apimodel;

import com.dianping.archive.DecodingFactory;
import com.dianping.dataservice.mapi.ApiResponse;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiFormBody;

/**
 * The base of the app's GET requests: a subclass builds its URL and sets the decoder of its
 * answer; build() makes the request the mapi service runs.
 */
public abstract class BaseGetRequestBin {
    protected int protocolVersion;
    protected boolean cacheable;
    protected boolean failover;
    protected boolean highPriority;
    protected DecodingFactory decoder;
    public CacheType cacheType = CacheType.NORMAL;

    protected abstract String buildUrl();

    /**
     * GET, cached as cacheType says when the request is cacheable.
     */
    @SuppressWarnings("unchecked")
    public ApiResponse build() {
        String url = buildUrl();
        return new ApiResponse(url, "GET", null, cacheable ? cacheType : CacheType.DISABLED, decoder);
    }

    public ApiResponse buildRequest() {
        return build();
    }

    ApiResponse post(MApiFormBody body) {
        String url = buildUrl();
        return new ApiResponse(url, "POST", body, CacheType.DISABLED, decoder);
    }
}
