/*
 * Receives the previous and the current update info each time DefaultUpdater.setUpdateInfo runs.
 */
package com.dianping.update.a;

import com.dianping.update.c.UpdateInfo;

public abstract class UpdateObserver {


    public abstract void onInfoChanged(UpdateInfo old, UpdateInfo updateInfo);
}
