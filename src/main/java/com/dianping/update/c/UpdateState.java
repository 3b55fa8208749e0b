/*
 * Mutable pair of the current UpdateStatus and an integer progress, with plain accessors and no
 * synchronization; status starts null and progress zero.
 */
package com.dianping.update.c;

import com.dianping.update.b.UpdateListener.UpdateStatus;

public class UpdateState {

    private UpdateStatus status;

    public UpdateStatus getStatus() {
        return this.status;
    }

    public void setStatus(UpdateStatus status) {
        this.status = status;
    }

    private int progress;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
