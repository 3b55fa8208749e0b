/*
 * Stand-in for the push SDK (an outside service that cannot be had here): it keeps the last
 * device id, user id and token it was told to report, and reports them nowhere.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;
import android.content.SharedPreferences;

public class PushTokenReporter {
    private final SharedPreferences prefs;

    public PushTokenReporter(Context context) {
        prefs = context.getSharedPreferences("push_token_reporter", Context.MODE_PRIVATE);
    }

    public void uploadToken(String dpid, String userId, String token) {
        prefs.edit().putString("dpid", dpid).putString("userId", userId).putString("token", token).apply();
    }

    public void updateToken(String token) {
        prefs.edit().putString("token", token).apply();
    }

    public void updateUserId(String userId) {
        prefs.edit().putString("userId", userId).apply();
    }

    public void updateDpid(String dpid) {
        prefs.edit().putString("dpid", dpid).apply();
    }
}
