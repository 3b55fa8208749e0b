package com.dianping.nvnetwork.util;

import android.text.TextUtils;

public class UrlUtils {

  /**
   * check if the given url uses https scheme
   *
   * @param url url to check
   * @return {@code true} if uses https scheme
   */
  public static boolean isHttps(String url) {
    return !TextUtils.isEmpty(url) && url.startsWith("https://");
  }

  /**
   * 忽略大小写的 String.startsWith(String)
   *
   * @param s1 字符串 1
   * @param s2 字符串 2
   */
  public static boolean startsWithIgnoreCase(String s1, String s2) {
    if (TextUtils.isEmpty(s1) || TextUtils.isEmpty(s2)) {
      return false;
    }

    // Only the first s2.length() characters of s1 are compared. If s1 is shorter, equalsIgnoreCase
    // fails.
    if (s1.length() > s2.length()) {
      s1 = s1.substring(0, s2.length());
    }
    return s1.equalsIgnoreCase(s2);
  }
}
