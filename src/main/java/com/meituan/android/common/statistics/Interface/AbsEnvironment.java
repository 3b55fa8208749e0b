/*
 * Declares the values an app supplies for its analytics events, handed to
 * Statistics.initStatistics as one object; every getter is abstract and returns a String, so a
 * subclass decides each value, including any that it leaves null.
 */
package com.meituan.android.common.statistics.Interface;

/**
 * The app's facts that each analytics event carries; the app fills them in.
 */
public abstract class AbsEnvironment {
    public abstract String getCh();

    public abstract String getPs();

    public abstract String getLat();

    public abstract String getLng();

    public abstract String getLoginType();

    public abstract String getUid();

    public abstract String getLocateCityId();

    public abstract String getLocalSource();

    public abstract String getUUID();

    public abstract String getDPID();

    public abstract String getAdid();

    public abstract String getPushId();

    public abstract String getLch();

    public abstract String getCanaryRelease();

    public abstract String getCityId();
}
