package com.dianping.dataservice;

/**
 * A response that also tells its HTTP status code.
 */
public interface Response2 extends Response {
    int statusCode();
}
