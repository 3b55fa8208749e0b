/*
 * Stand-in for the web container's JS bridge (the maker's SDK, which no registry serves): the way
 * back to the page script that made a call, answered with a value of type T.
 */
package com.dianping.titans.js;

public interface JsCallback<T> {
}
