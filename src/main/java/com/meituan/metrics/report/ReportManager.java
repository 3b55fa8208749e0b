/*
 * Routes each reportable metric record by its version to an in-memory queue, to NetReporter, or to
 * both. With enabledReporting false, records are routed with no limits; with it true, each path is
 * gated by the day's total and per-label counts against the version 1 or version 2 remote config.
 * Queued records are announced on MetricsHub's dispatcher and taken out later through
 * drainRecords. The counters are loaded from storage on returning to the foreground and written
 * back on each activity stop, both as TaskRunner tasks.
 */
package com.meituan.metrics.report;

import android.app.Activity;
import android.text.TextUtils;

import com.meituan.android.cipstorage.StorageChannel;
import com.meituan.metrics.MetricsHub;
import com.meituan.metrics.config.MetricsConfigManager;
import com.meituan.metrics.config.MetricsRemoteConfig;
import com.meituan.metrics.config.MetricsRemoteConfigV2;
import com.meituan.metrics.lifecycle.ActivityLifecycleListener;
import com.meituan.metrics.lifecycle.ForegroundListener;
import com.meituan.metrics.lifecycle.LifecycleMonitor;
import com.meituan.metrics.net.report.NetReporter;
import com.meituan.metrics.model.MetricRecord;
import com.meituan.metrics.report.storage.RecordStorage;
import com.meituan.metrics.util.task.RunnableTask;
import com.meituan.metrics.util.task.TaskRunner;
import com.sankuai.common.utils.a_2;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ReportManager implements ActivityLifecycleListener, ForegroundListener {
    private static ReportManager instance;// 懒加载单例

    private StorageChannel storage;
    private int dayLimit = Integer.MAX_VALUE;// 最多上报多少

    // 每个label当日已上报的次数，按日期持久化到storage
    private HashMap<String, Integer> reportRecords = new HashMap<>();
    /**
     * Per-label counts for the network path, kept apart from reportRecords so each config's limits
     * count only the reports of its own path.
     */
    private Map<String, Integer> reportRecordsV2 = new HashMap<>();

    // 当日已上报总数，减少与storage的交互
    private int reportCount = 0;
    /**
     * checkLimit receives this total by value, so only the increments in reportRecord advance it.
     */
    private int reportCountV2 = 0;
    // 为true时按日上限检查上报并持久化计数
    private boolean enabledReporting = false;

    /**
     * Unbounded queue, so offer succeeds until Integer.MAX_VALUE records are held; records wait
     * here until drainRecords takes them.
     */
    private BlockingQueue<MetricRecord> pendingQueue = new LinkedBlockingQueue<>();

    public ReportManager() {
        // Registering in the constructor makes the instance receive activity stops and foreground
        // changes from its creation on.
        LifecycleMonitor.getInstance().registerActivityListener((ActivityLifecycleListener) this);
        LifecycleMonitor.getInstance().registerForegroundListener((ForegroundListener) this);
    }

    public static ReportManager getInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    private void loadRecords() {
        // The four fields are replaced when the task runs, each with the values stored for the
        // current day, or empty and 0 if none.
        TaskRunner.getInstance().post(new RunnableTask() {
            @Override
            public void execute() {
                reportRecords = RecordStorage.loadRecordMap("reportRecord_", storage);
                reportCount = RecordStorage.loadCount("reportcount", storage);

                reportRecordsV2 = RecordStorage.loadRecordMap("reportRecord_v2_", storage);
                reportCountV2 = RecordStorage.loadCount("reportcount_v2", storage);
            }
        });
    }

    private void notifyListeners(MetricRecord record) {
        // Only onRecordStart is fired, once per record that enters the queue.
        MetricsHub.getInstance().getDispatcher().onRecordStart(record);
    }

    public void onRecord(MetricRecord record) {
        // Null and non-reportable records are dropped before either routing path.
        if (record == null || !record.isReportable()) {
            return;
        }

        if (!enabledReporting) {
            handleRecord(record);
        } else {
            reportRecord(record);
        }
    }

    private void handleRecord(MetricRecord record) {
        // Versions outside 1 to 3, including -1, are dropped here without being counted.
        if (record == null || record.version == -1) {
            return;
        }

        // 逻辑汇聚在此
        if (record.version == 1) {
            enqueue(record);
        } else if (record.version == 2) {
            NetReporter.getInstance().report(record);
        } else if (record.version == 3) {
            enqueue(record);
            NetReporter.getInstance().report(record);
        }
    }

    // 上报，计数+1
    private void reportRecord(MetricRecord record) {
        // Only -1 is dropped; any version other than 1 and 2 takes the last branch and is checked
        // for both paths.
        if (record.version == -1) {
            return;
        }

        // Without a remote config for a path its flag stays false, so nothing is sent on that
        // path.
        boolean should = false;
        boolean shouldV2 = false;
        if (record.version == 1) {
            MetricsRemoteConfig config = MetricsConfigManager.getInstance().getRemoteConfig();
            if (config != null) {
                // 针对一般的埋点上报检查具体页面的上报限制
                should = checkLimit(record, config.dayLimit, config.dayLimitPerPage, reportCount,
                        reportRecords, config.normalRanges);
            }
        } else if (record.version == 2) {
            MetricsRemoteConfigV2 config = MetricsConfigManager.getInstance().getRemoteConfigV2();
            if (config != null) {
                // No normal ranges are passed for the network path, so only the limits decide.
                shouldV2 = checkLimit(record, config.dayLimit, config.dayLimitPerPage, reportCountV2,
                        reportRecordsV2, null);
            }
        } else {
            MetricsRemoteConfig config = MetricsConfigManager.getInstance().getRemoteConfig();
            MetricsRemoteConfigV2 configV2 = MetricsConfigManager.getInstance().getRemoteConfigV2();
            // The two halves are checked on their own, so a record can be queued but refused for
            // the network, or the reverse.
            if (config != null) {
                should = checkLimit(record, config.dayLimit, config.dayLimitPerPage, reportCount,
                        reportRecords, config.normalRanges);
            }
            if (configV2 != null) {
                shouldV2 = checkLimit(record, configV2.dayLimit, configV2.dayLimitPerPage, reportCountV2,
                        reportRecordsV2, null);
            }
        }

        // 真正执行上报逻辑及处理计数
        if (should) {
            // The queue counters advance only when offer accepts the record.
            boolean ret = enqueue(record);
            if (ret) {
                reportCount++;
                incrementCount(reportRecords, record.getLabel());
            }
        }

        if (shouldV2) {
            // The network counters advance after every report call, as the call returns no result
            // to check.
            NetReporter.getInstance().report(record);
            reportCountV2++;
            incrementCount(reportRecordsV2, record.getLabel());
        }
    }

    private void incrementCount(Map<String, Integer> records, String key) {
        // An empty label is not counted; checkLimit likewise checks only the total for such a
        // label.
        if (TextUtils.isEmpty(key) || records == null) {
            return;
        }

        Integer count = records.get(key);
        if (count != null) {
            // A label at 3 becomes 4; a label not yet seen starts at 1.
            records.put(key, count + 1);
        } else {
            records.put(key, 1);
        }
    }

    /**
     * Returns whether the record fits the day's limits: the passed total against dayLimit, where 0
     * or less means no total limit, and the label's count against dayLimitPerPage.
     */
    private boolean checkLimit(MetricRecord record, int dayLimit, int dayLimitPerPage, int reportCount, Map<String, Integer> recordMap, List<MetricsRemoteConfig.NormalRanges> normalRanges) {
        boolean ret = false;
        String label = record.getLabel();
        if (TextUtils.isEmpty(label) || TextUtils.equals(label, "default") || dayLimitPerPage == 0) {
            // label若为空或default，或远端配置的单页面上限没有配置，则直接只检查总日上限
            if (dayLimit <= 0) {
                return true;
            }
            return reportCount < dayLimit;
        }
        // With no per-label counts yet, no label can exceed its page limit, so only the total is
        // checked.
        if (recordMap == null || recordMap.size() <= 0) {
            if (dayLimit <= 0) {
                ret = true;
            } else {
                ret = reportCount < dayLimit;
            }
            return ret;
        }
        Integer report = recordMap.get(label);
        // With dayLimitPerPage 5, a label already reported 5 times is refused and one reported 4
        // times passes.
        if (report != null && report >= dayLimitPerPage) {
            // 单页面的上报次数已经超限
            ret = false;
        } else {
            ret = true;
        }
        // With dayLimit 100 and a total of 100, even a label under its page limit is refused.
        if (dayLimit > 0) {
            // 若设置了总日上限
            ret = ret && reportCount < dayLimit;
        }

        if(ret || a_2.a(normalRanges)) {
            return ret;
        }
        // A record refused by the limits still passes when some normal range's getRange returns 0
        // for its type and value.
        return isInNormalRange(record, normalRanges);
    }

    private boolean enqueue(MetricRecord record) {
        boolean ret = pendingQueue.offer(record);
        if (ret) {
            notifyListeners(record);
        }
        return ret;
    }

    private boolean isInNormalRange(MetricRecord record, List<MetricsRemoteConfig.NormalRanges> normalRanges) {
        String type = record.getType();
        // A record with no type matches no range.
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        for (MetricsRemoteConfig.NormalRanges config : normalRanges) {
            if (config.getRange(type, record.getValue()) == 0) {
                return true;
            }
        }
        return false;
    }

    public void drainRecords(Collection<? super MetricRecord> container) {
        // Moves the queued records into the container in queue order and removes them from the
        // queue.
        pendingQueue.drainTo(container);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    // 将上报计数持久化到storage
    @Override
    public void onActivityStopped(Activity activity) {
        // Counts are persisted only while limits are enforced.
        if (!enabledReporting) {
            return;
        }

        // An empty map is not saved, and then the total for that path is not written either.
        if (reportRecords != null && reportRecords.size() > 0) {
            TaskRunner.getInstance().post(new RunnableTask() {

                @Override
                public void execute() {
                    // The map's key carries the current day and the total is stored as day:count,
                    // so values from another day are not loaded as today's.
                    RecordStorage.saveRecordMap("reportRecord_", reportRecords, storage);
                    RecordStorage.saveCount("reportcount", reportCount, storage);
                }
            });
        }

        if (reportRecordsV2 != null && reportRecordsV2.size() > 0) {
            TaskRunner.getInstance().post(new RunnableTask() {
                @Override
                public void execute() {
                    RecordStorage.saveRecordMap("reportRecord_v2_", reportRecordsV2, storage);
                    RecordStorage.saveCount("reportcount_v2", reportCountV2, storage);
                }
            });
        }
    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onForeground() {
        if (!enabledReporting) {
            return;
        }

        // Counts are loaded only while the version 1 map is empty, so counts already in memory
        // survive a return to the foreground.
        if (reportRecords == null || reportRecords.size() == 0) {
            loadRecords();
        }
    }
}
