/*
 * Stand-in for the locate SDK (an outside library that no registry serves).
 */
package com.meituan.android.common.locate.loader;

public interface LoadConfig {
    String get(String key);
}
