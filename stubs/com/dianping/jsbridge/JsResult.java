/*
 * Stand-in for the web container's JS bridge (the maker's SDK, which no registry serves): the
 * result a handler gives back to a query or command from a page.
 */
package com.dianping.jsbridge;

public class JsResult {
}
