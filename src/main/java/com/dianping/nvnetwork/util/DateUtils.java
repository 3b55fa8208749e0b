/*
 * Computes the start of the calendar day in a fixed UTC+8 offset for millisecond timestamps.
 */
package com.dianping.nvnetwork.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DateUtils {
  private static final long ONE_DAY = 24 * 3600 * 1000;

  private static final DateFormat DAY_FORMAT = new SimpleDateFormat("MM-dd");
  private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yy-MM-dd");
  private static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");
  private static final DateFormat DATE_TIME_SHORT_FORMAT = new SimpleDateFormat("MM-dd HH:mm");
  private static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yy-MM-dd HH:mm");

  private static long lastTime = 0;

  // 按东八区取当天零点
  public static long floorToDay(long time) {
    long zoneBase = 8 * 3600 * 1000;

    // Shifts the time into UTC+8, drops the remainder of the day, and shifts back. Example: time 0
    // gives 28,800,000 - 28,800,000 - 28,800,000 = -28,800,000, which is midnight in UTC+8.
    return (time + zoneBase) - ((time + zoneBase) % ONE_DAY) - zoneBase;
  }

}
