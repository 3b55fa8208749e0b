package com.meituan.android.paybase.utils;

import java.util.Map;

/**
 * Null-tolerant helpers: a null map counts as empty.
 */
public class CollectionUtils {

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
