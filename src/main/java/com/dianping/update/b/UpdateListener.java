/*
 * Callback contract for reporting update status changes with a progress value, plus enums naming
 * the statuses and user choices.
 */
package com.dianping.update.b;

public interface UpdateListener {

    public static enum UpdateStatus {
        UPDATED, TO_UPDATE, DOWNLOADING, DOWNLOAD_SUCCESS, DOWNLOAD_FAIL
    }

    public static enum UpdateChoice {
        CANCEL, COMPLETE
    }

    public void onUpdateStatusChanged(UpdateStatus status, int progress);
}
