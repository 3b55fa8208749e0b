/*
 * Lazily creates one background HandlerThread named "daemon" and hands out its Looper, falling
 * back to the main Looper if no thread is set.
 */
package com.dianping.nvnetwork.util;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 提供可以在后台运行的Looper
 */
public class DaemonLooper {

  /**
   * Although it starts as true, it is cleared before the thread starts, so start() runs at most
   * once.
   */
  private static AtomicBoolean started = new AtomicBoolean(true);

  private static AtomicReference<HandlerThread> looperThread = new AtomicReference<HandlerThread>();

  public static synchronized void startThread() {
    if (looperThread.get() == null) {
      HandlerThread t = new HandlerThread("daemon");
      looperThread.set(t);
      if (started.get()) {
        started.set(false);
        looperThread.get().start();
      }
    }
  }

  public static Looper getLooper2() {
    if (looperThread.get() == null) {
      startThread();
    }
    // HandlerThread.getLooper blocks until the started thread has prepared its Looper.
    return looperThread.get() == null ? Looper.getMainLooper() : looperThread.get().getLooper();
  }
}
