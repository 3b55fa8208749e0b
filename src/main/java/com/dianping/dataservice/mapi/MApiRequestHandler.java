package com.dianping.dataservice.mapi;

import com.dianping.dataservice.RequestListener;
import com.dianping.model.SimpleMsg;

/**
 * Told on the main thread of a request's decoded result, or of the message it failed with.
 */
public interface MApiRequestHandler<T> extends RequestListener<MApiRequest<T>, MApiResponse> {
    void onRequestFinish(MApiRequest<T> request, T result);

    void onRequestFailed(MApiRequest<T> request, SimpleMsg error);

    @Override
    @SuppressWarnings("unchecked")
    default void onRequestFinish(MApiRequest<T> request, MApiResponse response) {
        onRequestFinish(request, (T) response.result());
    }

    @Override
    default void onRequestFailed(MApiRequest<T> request, MApiResponse response) {
        onRequestFailed(request, response.error());
    }
}
