package com.dianping.dataservice.mapi;

import com.dianping.dataservice.DataRequest;
import com.dianping.dataservice.RequestListener;
import com.dianping.dataservice.Response;
import com.dianping.model.SimpleMsg;

/**
 * Told on the main thread of a request's decoded result, or of the message it failed with.
 */
@SuppressWarnings("rawtypes")
public interface MApiRequestHandler<T> extends RequestListener {
    void onRequestFinish(MApiRequest<T> request, T result);

    void onRequestFailed(MApiRequest<T> request, SimpleMsg error);

    @Override
    @SuppressWarnings("unchecked")
    default void onRequestFinish(DataRequest request, Response response) {
        onRequestFinish((MApiRequest<T>) request, (T) response.result());
    }

    @Override
    default void onRequestFailed(DataRequest request, Response response) {
        onRequestFailed((MApiRequest<T>) request, (SimpleMsg) response.error());
    }
}
