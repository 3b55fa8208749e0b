/*
 * Callbacks for one upload: the photo key, error codes and byte progress.
 */
package com.dianping.imagemanager.upload;

public interface UploadListener {
    public void onSuccess(String key);

    public void onError(int errorCode, String errorMsg);

    void onProgress(long total, long current);

}
