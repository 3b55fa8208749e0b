/*
 * Maps a CrashRecord's fields onto the columns of tb_crash and hands them to the shared
 * CrashDatabase, which trims old rows before inserting.
 */
package com.meituan.crashreporter.db;

import android.content.ContentValues;

import com.meituan.crashreporter.report.CrashRecord;

public class CrashDao {

    private static CrashDatabase database = CrashDatabase.getInstance();

    /**
     * A null record returns false. Otherwise the method returns true once insert has been called,
     * without checking the row id, which is -1 when the insert fails.
     */
    public static boolean save(CrashRecord crashRecord) {
        if (crashRecord == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("log", crashRecord.getLog());
        values.put("guid", crashRecord.getGuid());
        values.put("activity", crashRecord.getActivity());
        values.put("version", crashRecord.getVersion());
        values.put("option", crashRecord.getOption());
        values.put("ts", crashRecord.getTimestamp());
        values.put("ch", crashRecord.getChannel());
        values.put("city", crashRecord.getCity());
        values.put("os", crashRecord.getOs());
        values.put("net", crashRecord.getNet());
        values.put("uuid", crashRecord.getUuid());
        database.insert("tb_crash", values);
        return true;
    }
}
