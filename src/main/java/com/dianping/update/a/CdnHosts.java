/*
 * Holds the host names that implementing classes, such as DefaultUpdater, inherit as a constant.
 */
package com.dianping.update.a;

public interface CdnHosts {
    String[] hosts = {
            "www.static-files.example/sc",
            "storage-east.example",
            "storage.example"
    };
}
