package com.dianping.codelog.config;

/**
 * The tag part of a log's class name: trimmed, "" for none.
 */
public class TagFormatter {
    public static String format(String tag) {
        return tag == null ? "" : tag.trim();
    }
}
