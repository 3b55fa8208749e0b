package com.meituan.metrics.report.storage;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.e_2;
import com.meituan.android.cipstorage.g;
import com.meituan.metrics.util.TimeUtils;

import java.util.HashMap;
import java.util.Map;

public class RecordStorage {
    /**
     * Key is header plus the current day, so each day reads its own entry. Missing storage, an
     * empty value or a JSON null all give an empty map.
     */
    public static HashMap<String, Integer> loadRecordMap(String header, e_2 cipStorage) {
        HashMap<String, Integer> reportRecords = new HashMap<>();
        if (cipStorage == null) {
            return reportRecords;
        }

        String logDetail = cipStorage.b(header + TimeUtils.getCurrentDay(), "", g.d);
        if (TextUtils.isEmpty(logDetail)) {
            return reportRecords;
        }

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
    public static int loadCount(String key, e_2 cipStorage) {
        String reportLogCount = cipStorage.b(key, "", g.d);
        if (!TextUtils.isEmpty(reportLogCount)) {
            if (reportLogCount.startsWith(TimeUtils.getCurrentDay() + ":")) {
                try {
                    return Integer.parseInt(reportLogCount.substring(reportLogCount.indexOf(":") + 1));
                } catch (Exception e) {
                }
            } else {
                cipStorage.b(key, g.d); // 非当日的计数
            }
        }
        return 0;
    }

    public static void saveCount(String key, int count, e_2 cipStorage) {
        // value格式: 日期:count
        cipStorage.a(key, TimeUtils.getCurrentDay() + ":" + count, g.d);
    }

    public static boolean saveRecordMap(String key, Map<String, Integer> reportRecords, e_2 cipStorage) {
        // An empty map or missing storage writes nothing and returns false.
        if (reportRecords == null || reportRecords.size() == 0 || cipStorage == null) {
            return false;
        }
        long dayOfMonth = TimeUtils.getCurrentDay();
        String logDetail = new GsonBuilder().enableComplexMapKeySerialization().create().toJson(reportRecords);
        // 将数据存入缓存，key: 前缀+日期
        return cipStorage.a(key + dayOfMonth, logDetail, g.d);
    }
}
