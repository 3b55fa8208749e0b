/*
 * Process-wide holder for the reporter's configuration, context, progress listener and shared
 * ReportData. getConfig falls back to a blank configuration, so callers such as CrashDatabase
 * never see null, and manual reports go straight to the CrashSender singleton.
 */
package com.meituan.crashreporter;

import android.content.Context;

import com.meituan.crashreporter.callback.IntListener;
import com.meituan.crashreporter.report.CrashSender;

public class CrashReporter {

    /**
     * 配置信息
     */
    private CrashConfig config;

    public static boolean enabled;

    private Context context;

    private IntListener listener;

    private static CrashReporter instance;
    private static ReportData reportData;

    public Context getContext() {
        return context;
    }

    public IntListener getListener() {
        return listener;
    }

    /**
     * Created lazily on the first call. With no config set, an anonymous subclass returning empty
     * app and user ids is stored and reused, so every later call returns that same object.
     */
    public CrashConfig getConfig() {
        if (config == null) {
            config = new CrashConfig() {

                @Override
                public String getAppId() {
                    return "";
                }

                @Override
                public String getUserId() {
                    return "";
                }
            };
        }
        return config;
    }

    public static ReportData getReportData() {
        return reportData;
    }

    public static CrashReporter getInstance() {
        if (instance == null) {
            synchronized (CrashReporter.class) {
                if (instance == null) {
                    instance = new CrashReporter();
                }
            }
        }
        return instance;
    }

    /**
     * 手动上报
     *
     * @param throwable 异常信息
     * @param type      异常分类
     * @param tag       异常标签
     * @param isASM     是否ASM方式
     */
    public static void reportCrash(Throwable throwable, int type, String tag, boolean isASM) {
        // Static pass-through to CrashSender.sendCrash, which drops the call when sending is
        // disabled, no handler is set or the throwable is null.
        CrashSender.getInstance().sendCrash(throwable, type, tag, isASM);
    }

}
