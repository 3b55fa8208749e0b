/*
 * Null-tolerant collection checks: a null collection counts as size 0 and as empty, so callers
 * need no separate null test.
 */
package com.dianping.nvtunnelkit.util;

import java.util.Collection;

public class CollectionUtils {

    public static int size(Collection collection) {
        return collection == null ? 0 : collection.size();
    }

    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection collection) {
        return !isEmpty(collection);
    }
}
