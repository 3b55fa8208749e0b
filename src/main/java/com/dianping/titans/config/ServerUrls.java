package com.dianping.titans.config;

/** The offline bundle server; the "bundle.server" system property points it elsewhere. */
public final class ServerUrls {
    public static final String BUNDLE_URL = System.getProperty("bundle.server", "https://bundle-server.example") + "/bundles/v2";

    private ServerUrls() {
    }
}
