/*
 * An unchecked exception carrying an integer step code. The manager uses 0 for server errors, -1
 * for downloads, -2 for patch or install, -4 for registration and -6 for scope clearing.
 */
package com.dianping.titans.service;

public class PatchException extends RuntimeException {
    /**
     * 回調錯誤碼，標識是哪一步失敗
     */
    private final int errCode;

    public PatchException(int errCode, String detailMessage) {
        this(errCode, detailMessage, null);
    }

    public PatchException(int errCode, Throwable throwable) {
        this(errCode, null, throwable);
    }

    public PatchException(int errCode, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }

}
