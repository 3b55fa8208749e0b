/*
 * Stand-in for the web container's JS bridge (the maker's SDK, which no registry serves): the
 * parameters of one kind of bridge call, handed to a handler's perform. Nothing in this app makes
 * them, as its web container has no JS bridge.
 */
package com.dianping.jsbridge.params;

public class ResultQueryParams {
}
