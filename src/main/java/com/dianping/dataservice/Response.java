package com.dianping.dataservice;

/**
 * What a data service answers: the decoded result, or the error.
 */
public interface Response {
    Object result();

    Object error();
}
