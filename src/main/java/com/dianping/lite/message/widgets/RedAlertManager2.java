/*
 * Keeps a list of badge views and, whenever an app-wide broadcast with the red-alert action
 * arrives, refreshes the text of every listed view that has a tag id, taking the text from
 * RedAlertManager. One instance is created lazily. Its constructor registers the receiver on the
 * application context, so the registration outlives any single screen. Views join and leave the
 * list through addView and removeView, and each view stays referenced until removeView is called.
 */
package com.dianping.lite.message.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RedAlertManager2 {
    private static volatile RedAlertManager2 instance = null;

    private List<RedAlertView> views;

    private RedAlertManager2(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dianping.action.RedAlerts");
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.dianping.action.RedAlerts".equals(intent.getAction())) {
                    if (views == null || views.size() == 0) {
                        return;
                    }
                    // Refresh the badge text of every registered view that has a tag
                    for (RedAlertView redAlertView : views) {
                        if (!TextUtils.isEmpty(redAlertView.getTagId())) {
                            redAlertView.clearPadding();
                            redAlertView.setRedAlertText(RedAlertManager.getInstance().getRedAlertText(redAlertView.getTagId()));
                        }
                    }
                }
            }
        }, filter);
        // The list is assigned after the receiver is registered; the null check in onReceive
        // covers a broadcast that arrives before this assignment.
        views = new ArrayList<>();
    }

    /**
     * Only the context of the first call is used; later calls return the same instance whatever
     * context they pass.
     */
    public static synchronized RedAlertManager2 getInstance(Context paramContext) {
        if (instance == null) {
            synchronized (RedAlertManager.class) {
                if (instance == null) {
                    instance = new RedAlertManager2(paramContext);
                }
            }
        }
        return instance;
    }

    public void addView(RedAlertView redAlertView) {
        views.add(redAlertView);
    }

    public void removeView(RedAlertView redAlertView) {
        views.remove(redAlertView);
    }
}
