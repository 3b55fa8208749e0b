/*
 * Gates android.util.Log calls behind a static priority threshold.
 */
package com.dianping.nvnetwork.util;

import android.util.Log;

public class Logger {

  /**
   * A message is logged only when its Log priority is at least this value. The default MAX_VALUE
   * suppresses everything. Example: set to Log.WARN, debug is dropped while warn and error are
   * printed.
   */
  public static int level = Integer.MAX_VALUE;
  private static String TAG = "nvnetwork";

  public static boolean isLoggable(int level) {
    return level >= Logger.level;
  }

  public static void debug(String tag, String msg) {
    if (Log.DEBUG >= level)
      Log.d(tag, msg);
  }

  public static void debug(String msg) {
    if (Log.DEBUG >= level)
      Log.d(TAG, msg);
  }

  public static void warn(String tag, String msg, Throwable tr) {
    if (Log.WARN >= level)
      Log.w(tag, msg, tr);
  }

  public static void warn(String msg) {
    if (Log.WARN >= level)
      Log.w(TAG, msg);
  }

  public static void error(String tag, String msg) {
    if (Log.ERROR >= level)
      Log.e(tag, msg);
  }

  public static void error(String tag, String msg, Throwable tr) {
    if (Log.ERROR >= level)
      Log.e(tag, msg, tr);
  }

  public static void error(String msg) {
    if (Log.ERROR >= level)
      Log.e(TAG, msg);
  }

}
