package com.dianping.titans.service;

/** A scope's installed offline bundle: its scope, group, version (the archive it came from) and time. */
public final class BundleLocation {
    public final String scope;
    public final String group;
    public final String version;
    public final long timestamp;

    BundleLocation(String scope, String group, String version, long timestamp) {
        this.scope = scope;
        this.group = group;
        this.version = version;
        this.timestamp = timestamp;
    }
}
