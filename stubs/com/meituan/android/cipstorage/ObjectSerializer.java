/*
 * Stand-in for the maker's storage library (outside code that no registry serves): turns a stored
 * object into text and back.
 */
package com.meituan.android.cipstorage;

public interface ObjectSerializer {
    String encode(Object value);

    Object decode(String raw);
}
