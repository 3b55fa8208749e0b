package com.dianping.dataservice.mapi;

import com.dianping.archive.DecodingFactory;

/**
 * The name most of the app gives MApiRequest; every request is made as one.
 */
public class ApiResponse<T> extends MApiRequest<T> {
    public ApiResponse(String url, String method, MApiFormBody form, CacheType cacheType, DecodingFactory<T> decoder) {
        super(url, method, form, cacheType, decoder);
    }
}
