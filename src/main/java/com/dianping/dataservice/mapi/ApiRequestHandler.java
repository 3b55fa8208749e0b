package com.dianping.dataservice.mapi;

/**
 * Another name of RequestHandler.
 */
public abstract class ApiRequestHandler<T> extends RequestHandler<T> {
}
