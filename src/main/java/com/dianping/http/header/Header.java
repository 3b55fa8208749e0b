/*
 * One HTTP header, as a name and value pair.
 */
package com.dianping.http.header;

public interface Header {
    String getName();

    String getValue();
}
