/*
 * Stand-in for the maker's fork of Retrofit (outside code that no registry serves): one response
 * header.
 */
package com.sankuai.meituan.retrofit2;

public final class Header {
    private final String name;
    private final String value;

    Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
