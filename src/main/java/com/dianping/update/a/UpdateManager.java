/*
 * A process-wide singleton that forwards each update operation to one Updater and tracks the
 * activity in the foreground. init creates the instance once, and getInstance returns null until
 * then; DefaultUpdater's setStatus and install callbacks depend on it. Lifecycle callbacks set
 * currentActivity on resume and clear it on pause, so getCurrentActivity returns null between a
 * pause and the next resume.
 */
package com.dianping.update.a;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.dianping.update.b.UpdateListener;
import com.dianping.update.c.UpdateInfo;
import com.dianping.update.c.UpdateState;

public class UpdateManager {
    private Updater updater;

    private static volatile boolean initialized;
    private static UpdateManager instance;
    private Activity currentActivity;
    private Application application;


    /**
     * Only the first call creates the instance; later calls return it and ignore their arguments.
     */
    public synchronized static UpdateManager init(Application application, Updater updater) {
        if (instance == null) {
            instance = new UpdateManager(application, updater);
            initialized = true;
        }
        return instance;
    }

    public synchronized static UpdateManager getInstance() {
        return instance;
    }

    private UpdateManager(Application application, Updater updater) {
        this.application = application;
        // Registered once per process, because the constructor runs only from the first init.
        this.application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                currentActivity = null;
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
        });
        this.updater = updater;
    }

    public boolean isUpdateAvailable() {
        return updater.checkUpdate();
    }

    public void startDownload(String url, DownloadType downloadType) {
        updater.startDownload(url, downloadType);
    }

    public void cancelDownload() {
        updater.cancelDownload();
    }

    public void resetUpdate() {
        updater.resetUpdate();
    }

    public void install(Context context) {
        updater.install(context);
    }

    public UpdateInfo getUpdateInfo() {
        return updater.getUpdateInfo();
    }

    public void setUpdateInfo(UpdateInfo info) {
        updater.setUpdateInfo(info);
    }

    /**
     * True when the info's expiredVersionCode is at least the base version; for example, 120
     * against a base of 100 gives true, and 90 gives false.
     */
    public boolean isUpToDate() {
        return getUpdateInfo().expiredVersionCode >= updater.getBaseVersion();
    }

    public Updater getUpdater() {
        return updater;
    }

    public UpdateState getProgressState() {
        return  updater.getProgressState();
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Forwards a status listener, not update info, to the updater.
     */
    public void setUpdateInfo(UpdateListener updateInfo) {
        updater.setUpdateInfo(updateInfo);
    }
}
