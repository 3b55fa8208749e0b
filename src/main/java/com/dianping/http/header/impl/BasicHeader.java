/*
 * Holds a header name and value fixed at construction; both are returned as stored, null included.
 */
package com.dianping.http.header.impl;

import com.dianping.http.header.Header;

public class BasicHeader implements Header {
    private final String name;
    private final String value;

    public BasicHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
