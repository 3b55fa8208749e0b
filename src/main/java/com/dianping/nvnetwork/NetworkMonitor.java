package com.dianping.nvnetwork;

import android.content.Context;

/**
 * Stand-in for the network monitoring service: it keeps what the app tells it (app id,
 * environment, whether the app is in the background, where the device id comes from) and
 * reports nothing, since its server cannot be had.
 */
public class NetworkMonitor {
    private static int appId;
    private static int environment;
    private static UnionIdProvider unionIdProvider;
    private static volatile boolean background;

    public interface UnionIdProvider {
        String unionid();
    }

    public static void init(Context context, int id, int env, UnionIdProvider provider) {
        appId = id;
        environment = env;
        unionIdProvider = provider;
    }

    public static void init(Context context, int id, int env, String channel, boolean debug, UnionIdProvider provider) {
        init(context, id, env, provider);
    }

    public static void setBackground(boolean inBackground) {
        background = inBackground;
    }

    public static boolean isBackground() {
        return background;
    }
}
