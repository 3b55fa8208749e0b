/*
 * Decides whether a startup task belongs to the process the app is currently running in. The
 * constructor looks up the current process name once through reflection. matchesProcess compares a
 * task's process label against that name, and newHolder wraps a task with the resulting verdict.
 * Callers can then skip tasks meant for other processes by checking the holder's enabled flag.
 */
package com.dianping.lite.init;

import android.app.Application;
import android.text.TextUtils;

import com.dianping.codelog.CodeLog;

import java.lang.reflect.Method;

public class ProcessChecker {
    private String packageName = "com.dianping.lite";
    private String pushProcessName;
    private String currentProcessName;

    /**
     * Pairs a task with the enabled flag computed when the holder was built. Both fields are
     * final, so the verdict is not re-evaluated later.
     */
    public static final class ProcessTaskHolder<T extends ProcessTask> {
        public final T task;
        public final boolean enabled;

        ProcessTaskHolder(boolean enabled, T task) {
            this.task = task;
            this.enabled = enabled;
        }
    }

    public ProcessChecker(Application application) {
        pushProcessName = packageName + ":dppushservice";
        // Resolved once per checker. It is null when the reflective lookup fails, and
        // matchesProcess then matches only "all".
        currentProcessName = getCurrentProcessName();
    }

    /**
     * Labels work as follows: an empty label and "main" match the bare package process, "push"
     * matches the ":dppushservice" process, "all" matches anything, and any other label must equal
     * the full process name. For example, "push" is true only in
     * "com.dianping.lite:dppushservice".
     */
    protected boolean matchesProcess(String processName) {

        if (TextUtils.isEmpty(processName)) {
            return packageName.equals(currentProcessName);
        }

        if ("all".equals(processName)) {
            return true;
        }

        if ("main".equals(processName)) {
            return packageName.equals(currentProcessName);
        }

        if ("push".equals(processName)) {
            return pushProcessName.equals(currentProcessName);
        }

        return processName.equals(currentProcessName);
    }


    ProcessTaskHolder<ProcessTask> newHolder(String name, ProcessTask task) {
        return new ProcessTaskHolder<ProcessTask>(matchesProcess(name), task);
    }

    /**
     * Calls the hidden ActivityThread.currentActivityThread() and getProcessName() through
     * reflection. Any failure is printed, logged through CodeLog with a fallback message when it
     * has none, and returns null.
     */
    public static String getCurrentProcessName() {
        String processName = null;

        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread");
            currentActivityThreadMethod.setAccessible(true);
            Object currentActivityThread = currentActivityThreadMethod.invoke(null);
            Method getProcessNameMethod = activityThreadClass.getDeclaredMethod("getProcessName");
            getProcessNameMethod.setAccessible(true);
            processName = (String) getProcessNameMethod.invoke(currentActivityThread);
        } catch (Throwable t) {
            t.printStackTrace();
            CodeLog.error(ProcessChecker.class, t.getMessage() != null ? t.getMessage()
                    : "getCurrentProcessName failed");
        }
        return processName;
    }

}
