package com.meituan.android.paybase.idcard.compress;

/** Told when a photo's compression starts and how it ended, on the main thread. */
public interface CompressCallback {
    void onCompressStart(String absoluteFilePath);

    void onCompressSuccess(String absoluteFilePath, String destFilePath);

    void onCompressFailure(String absoluteFilePath, Exception e);
}
