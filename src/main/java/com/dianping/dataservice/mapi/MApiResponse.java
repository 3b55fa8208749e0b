package com.dianping.dataservice.mapi;

import com.dianping.dataservice.Response2;
import com.dianping.model.SimpleMsg;

/**
 * The answer to an MApiRequest: the decoded model (or DPObject), or the SimpleMsg that says why
 * it failed.
 */
public class MApiResponse implements Response2 {
    private final int statusCode;
    private final Object result;
    private final SimpleMsg error;

    public MApiResponse(int statusCode, Object result, SimpleMsg error) {
        this.statusCode = statusCode;
        this.result = result;
        this.error = error;
    }

    @Override
    public int statusCode() {
        return statusCode;
    }

    @Override
    public Object result() {
        return result;
    }

    @Override
    public SimpleMsg error() {
        return error;
    }

    public Object getResult() {
        return result;
    }

    public SimpleMsg getError() {
        return error;
    }
}
