package com.dianping.dataservice.mapi;

/**
 * How long a GET request's answer may be served again from the cache: NORMAL until the app
 * stops, DAILY until the day ends, HALF_MONTH for fifteen days, DISABLED never.
 */
public enum CacheType {
    NORMAL, DAILY, HALF_MONTH, DISABLED
}
