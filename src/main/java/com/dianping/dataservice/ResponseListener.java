package com.dianping.dataservice;

/**
 * A listener for any request that reads the status code too.
 */
public interface ResponseListener extends RequestListener<DataRequest, Response2> {
}
