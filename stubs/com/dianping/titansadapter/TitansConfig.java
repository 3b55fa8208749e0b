/*
 * Stand-in for the web container's adapter settings (the maker's SDK, which no registry serves):
 * the container the adapter uses. This app has no X5 kernel, so it is always the system web view's
 * container, "TitansNoX".
 */
package com.dianping.titansadapter;

public final class TitansConfig {
    private TitansConfig() {
    }

    public static String current() {
        return "TitansNoX";
    }
}
