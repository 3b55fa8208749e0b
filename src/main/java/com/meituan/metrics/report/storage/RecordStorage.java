/*
 * Persists the daily report counters in a StorageChannel: per-label maps as Gson JSON under a
 * prefix plus the current day, and totals as a day:count string under a fixed key. Loading yields
 * an empty map or 0 when nothing is stored for the current day.
 */
package com.meituan.metrics.report.storage;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.StorageChannel;
import com.meituan.android.cipstorage.StorageMode;
import com.meituan.metrics.util.TimeUtils;

import java.util.HashMap;
import java.util.Map;

public class RecordStorage {
    public static HashMap<String, Integer> loadRecordMap(String header, StorageChannel cipStorage) {
        HashMap<String, Integer> reportRecords = new HashMap<>();
        // A null channel gives an empty, writable map instead of null.
        if (cipStorage == null) {
            return reportRecords;
        }

        String logDetail = cipStorage.getString(header + TimeUtils.getCurrentDay(), "", StorageMode.d);
        if (TextUtils.isEmpty(logDetail)) {
            return reportRecords;
        }

        // The same Gson settings are used here and in saveRecordMap so the JSON shape matches; a
        // JSON null parses to null and is replaced below.
        reportRecords = new GsonBuilder().enableComplexMapKeySerialization().create().fromJson(logDetail, new TypeToken<HashMap<String, Integer>>() {}.getType());
        if (reportRecords == null) {
            reportRecords = new HashMap<>();
        }
        return reportRecords;
    }

    /**
     * Stored value is "day:count". A count is used only if the day before the colon is today's day; for
     * "12:40" on day 12, the text after the first colon gives 40. A bad number yields 0.
     */
    public static int loadCount(String key, StorageChannel cipStorage) {
        String reportLogCount = cipStorage.getString(key, "", StorageMode.d);
        if (!TextUtils.isEmpty(reportLogCount)) {
            if (reportLogCount.startsWith(TimeUtils.getCurrentDay() + ":")) {
                try {
                    return Integer.parseInt(reportLogCount.substring(reportLogCount.indexOf(":") + 1));
                } catch (Exception e) {
                }
            } else {
                // A count from another day is deleted, so later loads skip the stale value.
                cipStorage.remove(key, StorageMode.d); // 非当日的计数
            }
        }
        return 0;
    }

    /**
     * Overwrites any earlier value; a count of 40 on day 12 is stored as 12:40.
     */
    public static void saveCount(String key, int count, StorageChannel cipStorage) {
        // value格式: 日期:count
        cipStorage.putString(key, TimeUtils.getCurrentDay() + ":" + count, StorageMode.d);
    }

    public static boolean saveRecordMap(String key, Map<String, Integer> reportRecords, StorageChannel cipStorage) {
        // A null or empty map or a null channel returns false without writing; otherwise the
        // result of putString is returned.
        if (reportRecords == null || reportRecords.size() == 0 || cipStorage == null) {
            return false;
        }
        long dayOfMonth = TimeUtils.getCurrentDay();
        String logDetail = new GsonBuilder().enableComplexMapKeySerialization().create().toJson(reportRecords);
        // 将数据存入缓存，key: 前缀+日期
        return cipStorage.putString(key + dayOfMonth, logDetail, StorageMode.d);
    }
}
