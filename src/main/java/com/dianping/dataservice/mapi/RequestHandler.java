/*
 * Lets a handler take its requests typed as ApiResponse: the two MApiRequest callbacks cast the
 * request and forward it to the abstract ApiResponse overloads that a subclass implements.
 */
package com.dianping.dataservice.mapi;

import com.dianping.model.SimpleMsg;

/**
 * A handler that takes the request under the name ApiResponse.
 */
public abstract class RequestHandler<T> implements MApiRequestHandler<T> {
    public abstract void onRequestFinish(ApiResponse<T> request, T result);

    public abstract void onRequestFailed(ApiResponse<T> request, SimpleMsg error);

    @Override
    public void onRequestFinish(MApiRequest<T> request, T result) {
        // A request that is not an ApiResponse throws ClassCastException at this cast.
        onRequestFinish((ApiResponse<T>) request, result);
    }

    @Override
    public void onRequestFailed(MApiRequest<T> request, SimpleMsg error) {
        onRequestFailed((ApiResponse<T>) request, error);
    }
}
