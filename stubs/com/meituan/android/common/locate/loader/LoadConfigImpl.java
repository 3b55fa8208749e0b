/*
 * Stand-in for the locate SDK (an outside library that no registry serves): a loader's settings
 * by name.
 */
package com.meituan.android.common.locate.loader;

import java.util.HashMap;
import java.util.Map;

public class LoadConfigImpl implements LoadConfig {
    private final Map<String, String> values = new HashMap<>();

    public void set(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String get(String key) {
        return values.get(key);
    }
}
