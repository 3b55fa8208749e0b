package com.dianping.switches;

import java.util.HashMap;
import java.util.Map;

/**
 * Feature switches by name. None is pushed to this build, so each reads as the default its
 * caller gives.
 */
public class SwitchManager {
    private static final SwitchManager instance = new SwitchManager();

    private final Map<String, Boolean> switches = new HashMap<>();

    public static SwitchManager getInstance() {
        return instance;
    }

    public synchronized boolean isSwitchOn(String name, boolean defaultValue) {
        Boolean value = switches.get(name);
        return value == null ? defaultValue : value;
    }
}
