package com.dianping.lite.init;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Lifecycle callbacks that LiteApplication also tells when the app comes to the foreground (its
 * first started activity) or goes to the background (its last stopped one).
 * applicationStart is called once, for the first activity created.
 */
public abstract class ForegroundListener implements Application.ActivityLifecycleCallbacks {
    private boolean started;

    public void applicationStart(Activity activity) {
    }

    public void applicationEnterForeground(Activity activity) {
    }

    public void applicationEnterBackground(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!started) {
            started = true;
            applicationStart(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
