package com.dianping.dataservice.mapi;

import com.dianping.archive.DecodingFactory;
import com.dianping.archive.DPObject;

/**
 * Makes API requests. As an object it is itself a request, built from its parts; every request
 * runs on the service's workers, so sync changes nothing.
 */
public class MApiRequestFactory<T> extends ApiResponse<T> {

    public MApiRequestFactory(String url, String method, MApiFormBody form, CacheType cacheType, boolean sync,
                              DecodingFactory<T> decoder) {
        super(url, method, form, cacheType, decoder);
    }

    public static <T> ApiResponse<T> create(String url, CacheType cacheType, DecodingFactory<T> decoder) {
        return new ApiResponse<>(url, "GET", null, cacheType, decoder);
    }

    /**
     * A POST of the given names and values, in pairs, whose answer is read as a DPObject.
     */
    public static ApiResponse<DPObject> create(String url, String... form) {
        java.util.List<com.dianping.net.http.form.NameValuePair> pairs = new java.util.ArrayList<>();
        for (int i = 0; i + 1 < form.length; i += 2) {
            pairs.add(new com.dianping.net.http.form.NameValuePair(form[i], form[i + 1]));
        }
        return new ApiResponse<>(url, "POST", new MApiFormBody(pairs), CacheType.DISABLED, null);
    }

    /**
     * A GET whose answer is read as a DPObject.
     */
    public static ApiResponse<DPObject> createRequest(String url, CacheType cacheType) {
        return new ApiResponse<>(url, "GET", null, cacheType, null);
    }
}
