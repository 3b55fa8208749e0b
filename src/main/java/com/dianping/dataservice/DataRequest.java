package com.dianping.dataservice;

/**
 * A request a data service runs.
 */
public interface DataRequest {
    String url();
}
