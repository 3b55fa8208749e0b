/*
 * Stand-in for the push SDK (an outside service that cannot be had here): it keeps the settings
 * and listeners the app gives it and sends nothing. With no push server it never receives a token.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushServiceSwitch {
    /**
     * What the push service reads from the app.
     */
    public interface Environment {
        String dpid();

        String userId();
    }

    /**
     * A vendor's push channel.
     */
    public interface ThirdPartyPush {
    }

    public interface TokenListener {
        void onTokenReceived(String token);
    }

    private static Environment environment;
    private static final List<ThirdPartyPush> thirdPartyPushes = new ArrayList<>();
    private static TokenListener tokenListener;
    private static boolean foregroundOnly;
    private static boolean inBackground;
    private static boolean enabled = true;
    private static boolean testEnv;
    private static boolean started;
    private static String token;

    public static void init(Context context, Environment env, String password, int appId) {
        environment = env;
    }

    public static void registerThirdPartyPush(Context context, ThirdPartyPush push) {
        thirdPartyPushes.add(push);
    }

    public static void setTokenListener(Context context, TokenListener listener) {
        tokenListener = listener;
    }

    public static void setForegroundOnly(boolean only) {
        foregroundOnly = only;
    }

    public static void setInBackground(boolean background) {
        inBackground = background;
    }

    public static void setEnabled(Context context, boolean on) {
        enabled = on;
    }

    public static void setTestEnv(Context context, boolean test) {
        testEnv = test;
    }

    public static void startPushService(Context context) {
        started = enabled;
    }

    public static String getToken(Context context) {
        return token;
    }
}
