/*
 * Holds one process-wide MApiConfig; getConfig returns null until setConfig is called.
 */
package com.dianping.dataservice.mapi;

public class MApiGlobalConfig {
    private static MApiConfig config;

    public static void setConfig(MApiConfig mapiConfig) {
        config = mapiConfig;
    }

    public static MApiConfig getConfig() {
        return config;
    }
}
