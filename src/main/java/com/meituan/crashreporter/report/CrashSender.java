/*
 * Singleton that turns a Throwable into its printed stack trace text. It passes that text, with
 * the shared ReportData, the tag and the ASM flag, to a CrashHandler.
 */
package com.meituan.crashreporter.report;

import java.io.PrintWriter;
import java.io.StringWriter;

import com.meituan.crashreporter.CrashReporter;

public class CrashSender {

    private volatile static CrashSender instance;
    private boolean enabled;

    private CrashHandler handler;

    public static CrashSender getInstance() {
        if (instance == null) {
            synchronized (CrashSender.class) {
                if (instance == null) {
                    instance = new CrashSender();
                }
            }
        }
        return instance;
    }

    private CrashSender() {
    }

    /**
     * 上报异常信息
     *
     * @param throwable 异常
     * @param type      异常分类
     * @param tag       异常的文字标注
     * @param isASM     是否ASM方式
     */
    public void sendCrash(Throwable throwable, int type, String tag, boolean isASM) {
        // Returns silently when sending is disabled, no handler is set or there is no throwable.
        // Nothing is kept for a later attempt.
        if (!enabled || handler == null || throwable == null) {
            return;
        }
        StringWriter stringWriter = new StringWriter();
        // printStackTrace writes the cause chain too, so the log text includes nested causes.
        throwable.printStackTrace(new PrintWriter(stringWriter));
        handler.handleCrash(stringWriter.toString(), CrashReporter.getReportData(), tag, isASM, true);
    }
}
