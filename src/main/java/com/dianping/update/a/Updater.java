/*
 * Contract for the update backend that UpdateManager forwards to: version check, starting and
 * cancelling downloads, reset, install, update info, status and listener. The two setUpdateInfo
 * overloads differ by argument type: one takes update info, the other a status listener.
 */
package com.dianping.update.a;

import android.content.Context;

import com.dianping.monitor.MonitorService;
import com.dianping.update.b.UpdateListener;
import com.dianping.update.b.UpdateListener.UpdateStatus;
import com.dianping.update.c.UpdateInfo;
import com.dianping.update.c.UpdateState;

public interface Updater {
    /**
     * In DefaultUpdater, returns whether the info's versionCode is above the base version, and
     * updates the status as it does so.
     */
    boolean checkUpdate();

    void startDownload(String url, DownloadType downloadType);

    void cancelDownload();

    void resetUpdate();

    void install(Context context);

    UpdateInfo getUpdateInfo();

    void setUpdateInfo(UpdateInfo updateInfo);


    int getBaseVersion();

    MonitorService getMonitor();

    UpdateState getProgressState();

    void setStatus(UpdateStatus uploading);

    void setUpdateInfo(UpdateListener updateInfo);

    UpdateListener getUpdateListener();
}
