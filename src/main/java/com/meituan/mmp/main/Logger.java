/*
 * Host-supplied logging with two overloads: one for custom statistics and one that also records a
 * timing interval.
 */
package com.meituan.mmp.main;

import android.support.annotation.Keep;

import java.util.Map;

@Keep
public interface Logger {
    /**
     * 自定义统计类型
     */
    void log(String category, String desc, Map<String, Object> tags);

    /**
     * 自定义性能指标统计
     */
    void log(String category, String desc, Map<String, Object> tags, long interval);
}
