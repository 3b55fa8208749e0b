/*
 * Singleton wrapper around a SQLiteOpenHelper that serializes inserts on one lock. Before each
 * insert into tb_crash, it deletes the oldest rows so the table stays at the configured maximum
 * after the new row lands. Inserts into other tables are not trimmed.
 */
package com.meituan.crashreporter.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meituan.crashreporter.CrashConfig;
import com.meituan.crashreporter.CrashReporter;

/**
 * 用于CrashReporter的数据库
 */
public class CrashDatabase {

    private volatile static CrashDatabase instance;
    private final Object lock = new Object();
    private SQLiteOpenHelper helper;

    private CrashDatabase() {
    }

    public static CrashDatabase getInstance() {
        if (instance == null) {
            synchronized (CrashDatabase.class) {
                if (instance == null) {
                    instance = new CrashDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * 插入记录
     *
     * @param tableName 表名
     * @param values    插入数据
     * @return 插入成功后行的id，失败则返回-1
     */
    public long insert(String tableName, ContentValues values) {
        // Counting, trimming and inserting all run under one lock, so two concurrent inserts
        // cannot both see a full table, each delete one row, and then together exceed the cap. Any
        // exception, including one from opening the database, is swallowed and -1 is returned.
        synchronized (lock) {
            long result = -1;
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                trimTable(db, tableName);
                if (db != null) {
                    result = db.insert(tableName, null, values);
                }
            } catch (Throwable e) {
            }
            return result;
        }
    }

    /**
     * 把老记录从表中删除
     */
    private void trimTable(SQLiteDatabase db, String table) {
        if (db == null || table == null) {
            return;
        }
        try {
            long count = getExcessCount(db, table);
            if (count > 0) {
                // Rows are removed in ascending id order, so the oldest records go first.
                db.execSQL(String.format("DELETE FROM %s WHERE id IN(SELECT id FROM %s ORDER BY id ASC LIMIT %d)",
                        table, table, count));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取数据库中超出的记录数量
     */
    private long getExcessCount(SQLiteDatabase db, String table) {
        long result = 0;
        CrashConfig config = CrashReporter.getInstance().getConfig();
        if (config == null) {
            return result;
        }
        // Only tb_crash is capped. Example: with a cap of 500 and 500 stored rows, the excess is
        // 500 - 500 + 1 = 1, so one row is deleted and the insert brings the count back to 500.
        // With 120 rows the result is negative and no delete runs.
        if ("tb_crash".equals(table)) {
            // crash表为新记录腾出空间，保留getMaxRecordCount条记录
            result = countRows(db, table) - config.getMaxRecordCount() + 1;
        }
        return result;
    }

    /**
     * 获取给定表中的记录数量
     */
    private long countRows(SQLiteDatabase db, String tableName) {
        // If the query fails, the count stays 0, which makes the excess negative, so nothing is
        // deleted.
        long result = 0;
        try {
            Cursor cur = db.rawQuery("SELECT COUNT(*) FROM " + tableName, null);
            cur.moveToFirst();
            result = cur.getLong(0);
            cur.close();
        } catch (Throwable e) {
        }
        return result;
    }

}
