/*
 * Base configuration read by the reporter: subclasses must supply an app id and a user id, and may
 * override the defaults for tag, extra info, expiry, process name, record cap and sample rate.
 */
package com.meituan.crashreporter;

public abstract class CrashConfig {

    /**
     * 获取AppId
     */
    public abstract String getAppId();

    /**
     * 获取UserId
     */
    public abstract String getUserId();

    /**
     * 获取附加信息
     */
    public String getExtraInfo() {
        return "";
    }

    /**
     * 获取异常附带的标签信息，json类型如{"type": 1}
     */
    public String getTag() {
        return "";
    }

    /**
     * 获取异常的有效期时间
     *
     * @return 默认-1
     */
    public long getExpireTime() {
        // ReportData falls back to the same -1 when no config is set.
        return -1;
    }

    /**
     * 获取进程名，用于区分进程信息
     */
    public String getProcessName() {
        return "";
    }

    /**
     * 获取本地缓存异常信息的条数，默认500条
     */
    public int getMaxRecordCount() {
        // CrashDatabase reads this value before each insert to trim tb_crash down to this many
        // rows.
        return 500;
    }

    /**
     * 获取异常信息的上报采样率
     *
     * @return 默认0
     */
    public int getSampleRate() {
        return 0;
    }
}
