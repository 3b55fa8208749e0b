/*
 * Contract for fetching a URL into a directory; results arrive asynchronously through Callback,
 * and cancel asks the implementation to stop.
 */
package com.dianping.lite.update;

import android.support.annotation.Keep;

@Keep
public interface Downloader {

    @Keep
    interface Callback {
        void onSuccess(String filePath);
        void onTimeout();
        void onFail(String reason);
        void onProgress(long finished, long total);
    }

    void download(String url, String destPath, Callback callback);
    void cancel();

}
