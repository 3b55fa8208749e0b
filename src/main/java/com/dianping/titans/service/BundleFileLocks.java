/*
 * Tracks, per file name, a count of read locks and a write-lock flag, all guarded by one shared
 * monitor, so a bundle file is either read by any number of callers or written or deleted by one,
 * never both at once. updateReadCount refuses to add or remove read locks while a write lock is
 * held. updateLock changes the write flag only when no read lock is held and the current flag
 * equals the expected value. Writers take the lock with updateLock(name, false, true) and release
 * it with updateLock(name, true, false).
 */
package com.dianping.titans.service;

import com.sankuai.meituan.android.knb.KnbRuntime;

import java.util.HashMap;

/**
 * 離線包資源對應的文件的讀寫鎖。
 * <p>
 * 文件寫鎖加上後，需通過{@link #updateLock(String, boolean, boolean)}解除。
 * <p>
 * 文件讀鎖只在寫鎖被釋放時才允許獲取，允許多次上鎖；
 * 為確保上鎖與解鎖一一對應，紀錄每個文件上讀鎖的次數；當次數變為零時，其讀鎖才被釋放。
 */
final class BundleFileLocks {

    /**
     * Both maps are read and changed only while holding this monitor, so each check and the update
     * that follows it act as one step.
     */
    private static final Object lock = new Object();
    private static final HashMap<String, Integer> readCounts = new HashMap<String, Integer>();
    /**
     * Only the presence of a key matters: updateLock stores null as the value, so the Boolean is
     * never read.
     */
    private static final HashMap<String, Boolean> lockedKeys = new HashMap<String, Boolean>();

    private BundleFileLocks() {
    }

    /**
     * 更新文件的讀鎖記錄。
     *
     * @param name 資源文件的文件名
     * @param read true為上讀鎖，false為解讀鎖
     * @return 操作可否被允許；文件已被加寫鎖時返回false
     * @throws RuntimeException Debug時解鎖次數多於上鎖次數
     */
    static boolean updateReadCount(String name, boolean read) {
        synchronized (lock) {
            if (lockedKeys.containsKey(name)) {
                return false; // 已被加了寫鎖，不允許再讀了
            }
            Integer current = readCounts.get(name);
            if (current == null) {
                current = 0;
            }
            if (read) {
                readCounts.put(name, current + 1);
            } else {
                // Releasing with no read recorded gives -1; in release builds it is clamped to 0,
                // so an extra release cannot push a later count below its real value.
                int count = current - 1;
                if (count < 0) { // Debug時報錯，Release靜默清零達到恢復現場的目的
                    if (KnbRuntime.isDebug()) {
                        throw new RuntimeException("incorrectly read state: " + name);
                    }
                    count = 0;
                }

                // Zero counts are removed instead of stored, so updateLock sees a missing entry
                // and a released one in the same way.
                if (count == 0) {
                    readCounts.remove(name);
                } else {
                    readCounts.put(name, count);
                }
            }
            return true;
        }
    }

    /**
     * {@code updateLock}接受對應文件的加寫鎖和解寫鎖的操作。
     *
     * @param name    資源文件的文件名
     * @param expect  鎖的期望值
     * @param wishing 操作行為
     * @return 寫鎖已經被更改
     */
    static boolean updateLock(String name, boolean expect, boolean wishing) {
        synchronized (lock) {
            Integer count = readCounts.get(name);
            if (count != null && count > 0) {
                return false; // 已被上讀鎖，不允許再寫了
            }
            // A compare-and-set on the flag. For example, acquiring with expect false succeeds
            // only if no write lock is present, and releasing with expect true succeeds only if
            // one is.
            if (lockedKeys.containsKey(name) != expect) {
                return false; // 寫鎖狀態與期望值不符
            }
            if (wishing) {
                lockedKeys.put(name, null);
            } else {
                lockedKeys.remove(name);
            }
            return true;
        }
    }

}
