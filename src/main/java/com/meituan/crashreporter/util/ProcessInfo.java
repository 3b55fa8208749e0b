/*
 * Samples process resource usage: open file descriptors via the /proc fd directory and live
 * threads via the JVM.
 */
package com.meituan.crashreporter.util;

import java.io.File;

public final class ProcessInfo {
	private ProcessInfo() { }
	
    public static int getFdCount() {
        final File fdDirectory = new File("/proc/" + android.os.Process.myPid() + "/fd");
        if (fdDirectory == null) {
            return 0;
        }
        final File[] fds = fdDirectory.listFiles();
        // listFiles returns null if the directory cannot be read, which is reported as 0.
        if (fds == null) {
            return 0;
        }
        return fds.length;
    }

	public static int getThreadCount() {
		return Thread.getAllStackTraces().size();
	}
}
