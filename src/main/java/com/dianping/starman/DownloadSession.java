/*
 * Runs one download for a key and fans its outcome out to every DownloadTask attached to it. Tasks
 * join through addTask. Each is wrapped in a SessionRunnable on a shared session thread that
 * records its start and arms an optional timeout. download runs the transfer with resume, redirect
 * and retry handling, then calls one of onFinish, onFail or onCancel. The lock guards the task
 * array and the cancelled flag, which marks the session as ended so that only the first finish,
 * cancel, fail or idle-cancel notifies tasks and later additions are refused. Callbacks run
 * outside the lock over a cloned task array, and per-task notices from removal, timeout and
 * cancellation are posted to a second shared thread.
 */
package com.dianping.starman;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dianping.starman.model.CachePolicy;
import com.dianping.starman.model.ModelPool;
import com.dianping.starman.model.TaskModel;
import com.dianping.starman.net.Connection;
import com.dianping.starman.net.SessionObserver;
import com.dianping.starman.util.BufferPool;
import com.dianping.starman.util.Logger;
import com.dianping.starman.util.NetworkMonitor;
import com.dianping.starman.util.StarmanUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.security.cert.CertPathValidatorException;
import java.util.List;
import java.util.Map;

public class DownloadSession implements SessionObserver, Comparable {

    /**
     * Shared across all sessions; each transfer borrows one 64 KiB buffer and returns it in
     * transferData's finally block.
     */
    private static final BufferPool BUFFER_POOL = new BufferPool(65536);

    /**
     * Both loopers are shared by every session; the second argument is passed as the Android
     * thread priority.
     */
    private static HandlerThread sessionThread = new HandlerThread("StarmanSessionLoop", 10);
    private static HandlerThread cellThread = new HandlerThread("StarmanDownloadCellLoop", 10);

    static {
        // Started at class load so the constructor's getLooper calls get a looper, since
        // HandlerThread.getLooper returns null for a thread that was never started.
        sessionThread.start();
        cellThread.start();
    }

    /**
     * Moves from NONE to START on onStart, to RUNNING on each progress tick, then to FINISH or
     * CANCEL once the session has ended.
     */
    enum SessionState {
        NONE, START, RUNNING, FINISH, CANCEL
    }

    /**
     * Set by the queue through setQueueState. Removal, timeout and cancel ask the queue to process
     * the session again only in SYNC_QUEUE or READY_QUEUE, while abort does so after an earlier
     * end only in RUNNING_QUEUE.
     */
    enum QueueState {
        NONE, RUNNING_QUEUE, READY_QUEUE, SYNC_QUEUE
    }

    /**
     * Bundles what openConnection opened for one attempt: the connection, its response and the
     * local file positioned for writing. appended is set true whenever one is built, and
     * transferData closes the connection and the file.
     */
    static class BreakpointInfo {
        private Connection connection;
        private Connection.Response response;
        private RandomAccessFile file;
        private boolean appended;
    }

    // 锁
    private final Object lock = new Object();

    // 是否支持断点续传
    private volatile boolean resumable = false;
    // 下载管理的task列表
    private volatile SparseArray<SessionRunnable> tasks = new SparseArray<SessionRunnable>();

    // 下载session的key
    private volatile String key;
    volatile String url;

    /**
     * Starts equal to url and is replaced by each followed redirect Location, so later retry
     * attempts go straight to the redirected address.
     */
    private volatile String currentUrl;

    // 失败时重复次数
    private volatile int retryLimit;
    // 存储dir
    private volatile String saveDir;
    // 存储文件名
    private volatile String fileName;
    // 请求使用的header
    volatile Map<String, List<String>> headers;
    /**
     * Only rises, because mergeTaskInfo raises it to the highest priority of any added task;
     * compareTo orders sessions by it.
     */
    private volatile int priority;
    // 刷新进度间隔
    private volatile int progressInterval;
    // 暂停flag
    volatile boolean paused;
    // 取消flag
    volatile boolean cancelled;
    // 是否通知进度flag
    volatile boolean progressEnabled;
    /**
     * When set, download resets the stored model and starts the file over, ignoring any resumable
     * progress.
     */
    volatile boolean pendingRestart;
    // md5校验
    volatile String md5;
    /**
     * Local path the response body is written to; openConnection also records it on the model.
     */
    volatile String filePath;

    // 仅在wifi下下载
    volatile boolean wifiOnly;

    /**
     * Written under lock in the callbacks; SessionRunnable reads it to decide whether a task that
     * joins late needs its own start notice.
     */
    private volatile SessionState state = SessionState.NONE;
    private volatile QueueState queueState = QueueState.NONE;

    /**
     * Passed to the model's expiry check when deciding whether saved partial progress may be
     * reused.
     */
    private CachePolicy cacheStore;
    // 真实需要下载的大小
    private long downloadedBytes = -1;

    /**
     * Set on the download path and copied into each task when the session finishes or aborts, for
     * example 200 on success or the value chosen by computeErrorCode on failure.
     */
    private int errorCode;

    /**
     * Counts openConnection calls within one transferData, including redirect and restart
     * recursions; transferData zeroes it, and openConnection gives up once it exceeds the
     * configured maximum redirects.
     */
    private volatile int retryCount = 0;
    private boolean retryOnRedirect = true;
    // 客户端异常
    private Throwable lastError = null;

    // session 运行在sessionthread
    private Handler sessionHandler;
    // 任务信息更新通过celllooper来进行
    private Handler cellHandler;

    /**
     * Copies the task's settings and uses the key as the file name when the task has none. Both
     * handlers bind to the shared loopers, so every session posts to the same two threads.
     */
    DownloadSession(DownloadTask task) {
        sessionHandler = new Handler(sessionThread.getLooper());
        cellHandler = new Handler(cellThread.getLooper());
        key = task.getKey();
        url = task.getUrl();
        currentUrl = task.getUrl();
        retryLimit = task.getRetryLimit();
        saveDir = task.getSaveDir();
        fileName = TextUtils.isEmpty(task.getFileName()) ? String.valueOf(task.getKey()) : task.getFileName();
        headers = task.getHeaders();
        priority = task.getPriority();
        progressEnabled = task.isProgressEnabled();
        resumable = task.isResumable();
        pendingRestart = task.isPendingRestart();
        md5 = task.getMd5();
        filePath = task.getFilePath();
        cacheStore = task.getCachePolicy();
    }

    /**
     * 获取当前session的key
     */
    public String getKey() {
        return key;
    }

    void setQueueState(QueueState queueState) {
        this.queueState = queueState;
    }

    // 代表session开始了
    @Override
    public void onStart(DownloadSession session) {
        // The clone is taken under the lock so callbacks can run without holding it while tasks
        // are added or removed; the done check is repeated per task under the lock because a task
        // may end meanwhile.
        SparseArray<SessionRunnable> cloneTasks = null;
        synchronized (lock) {
            // Once the session has ended, start notices are dropped.
            if (cancelled) {
                return;
            }
            state = SessionState.START;
            cloneTasks = tasks.clone();
        }
        if (cloneTasks != null) {
            for (int i = 0; i < cloneTasks.size(); i++) {
                SessionRunnable runnable = cloneTasks.valueAt(i);
                boolean needNotify = false;
                synchronized (lock) {
                    // 没有标记为结束
                    if (!runnable.task.isDone()) {
                        // 任务状态标记为任务开始
                        runnable.task.setStatus(DownloadTask.DownloadStatus.START);
                        // 标记为需要通知
                        needNotify = true;
                    }
                }
                if (needNotify) {
                    // 直接调用storage的start方法存储状态
                    Starman.getInstance().getStorage().getCallback().onStart(runnable.task);
                }
            }
        }
    }

    /**
     * Called from transferData at most once per progress interval; ignored once the session has
     * ended or when no task asked for progress.
     */
    @Override
    public void onProgress(DownloadSession session, long downloadedBytes, long totalBytes) {
        SparseArray<SessionRunnable> cloneTasks = null;
        synchronized (lock) {
            if (!cancelled && progressEnabled) {
                state = SessionState.RUNNING;
                cloneTasks = tasks.clone();
            }
        }
        if (cloneTasks != null) {
            for (int i = 0; i < cloneTasks.size(); i++) {
                SessionRunnable runnable = cloneTasks.valueAt(i);
                boolean needNotify = false;
                synchronized (lock) {
                    // 没有标记为结束
                    if (!runnable.task.isDone()) {
                        // Tasks that did not ask for progress get no callback. The total recorded
                        // is the session's expected file size, not the bytes read so far.
                        if (runnable.task.isProgressEnabled()) {
                            // task的size修改
                            runnable.task.setTotalBytes(this.downloadedBytes);
                            // 标记任务为进度
                            runnable.task.setStatus(DownloadTask.DownloadStatus.PROCESS);
                            // 任务存储的路径修改
                            runnable.task.setResultInfo(filePath);
                            // 标记为需要通知
                            needNotify = true;
                        }
                    }
                }
                if (needNotify) {
                    // 直接调用storage的process方法存储状态
                    Starman.getInstance().getStorage().getCallback().onProgress(runnable.task, downloadedBytes, totalBytes);
                }
            }
        }
    }

    /**
     * Delegates to abort; download calls it when a transfer stopped because of a pause.
     */
    @Override
    public void onCancel(DownloadSession session) {
        abort(DownloadTask.DownloadStatus.CANCEL);
    }

    /**
     * Shared by cancel and fail. The cancelled check makes only the first of finish, cancel or
     * fail notify the tasks; later calls notify no task and only update a running queue.
     */
    private void abort(DownloadTask.DownloadStatus aborted) {
        SparseArray<SessionRunnable> cloneTasks = null;
        boolean endedEarlier = false;
        synchronized (lock) {
            if (cancelled) {
                endedEarlier = true;
            } else {
                cancelled = true;
                state = SessionState.CANCEL;
                cloneTasks = tasks.clone();
            }
        }
        if (endedEarlier) {
            if (queueState == QueueState.RUNNING_QUEUE) {
                updateQueue();
            }
            return;
        }
        // The queue is updated before tasks are notified, so another session can start while these
        // callbacks run.
        updateQueue();
        if (cloneTasks != null) {
            for (int i = 0; i < cloneTasks.size(); i++) {
                SessionRunnable runnable = cloneTasks.valueAt(i);
                boolean needNotify = false;
                synchronized (lock) {
                    // 没有标记为结束
                    if (!runnable.task.isDone()) {
                        // task的错误码修改
                        runnable.task.setErrorCode(errorCode);
                        // task的md5修改
                        runnable.task.setResultInfo(md5);
                        // task的状态修改为取消或者失败
                        runnable.task.setStatus(aborted);
                        // 标记为需要通知
                        needNotify = true;
                    }
                }
                // 取消任务
                unschedule(runnable);
                // Each runnable was already unscheduled above, which drops its pending timeout so
                // a timeout cannot fail the task after this result.
                if (needNotify) {
                    // 上报任务结果
                    reportResult(runnable.task, 2);
                    if (DownloadTask.DownloadStatus.CANCEL == aborted) {
                        // 直接调用storage的cancel方法存储状态
                        Starman.getInstance().getStorage().getCallback().onCancel(runnable.task);
                    } else if (DownloadTask.DownloadStatus.FAIL == aborted) {
                        // 直接调用storage的failed方法存储状态
                        Starman.getInstance().getStorage().getCallback().onFail(runnable.task);
                    }
                }
            }
        }
    }

    /**
     * Delegates to abort; download calls it when every attempt failed, after computeErrorCode has
     * set the error code.
     */
    @Override
    public void onFail(DownloadSession session) {
        abort(DownloadTask.DownloadStatus.FAIL);
    }

    /**
     * 上报任务结果
     *
     * @param task   需要上报的任务
     * @param status 1为完成，2或3为失败
     */
    private void reportResult(DownloadTask task, int status) {
        // Only status 1 counts as success; 2 and 3 are reported the same way, and any other value
        // reports nothing. The task's time is updated just before its cost time is read.
        if (StarmanConfig.isReportEnabled()) {
            // 任务更新时间
            task.updateTime();
            // 如果进度是完成的
            if (status == 1) {
                // 调用dispatcher的success方法
                Starman.getInstance().getDispatcher().dispatchSuccess(task.getUrl(), task.getErrorCode(), task.getCostTime(), task.getTotalBytes(), lastError);
            } else if (status == 2 || status == 3) {
                // 调用dispatcher的failed方法
                Starman.getInstance().getDispatcher().dispatchFailure(task.getUrl(), task.getErrorCode(), task.getCostTime(), task.getTotalBytes(), lastError);
            }
        }
    }

    /**
     * Setting cancelled marks the session as ended, so later onStart and onFinish calls return
     * early, cancel or fail take abort's already-ended branch, and addTask starts returning false.
     */
    @Override
    public void onFinish(DownloadSession session) {
        SparseArray<SessionRunnable> cloneTasks = null;
        synchronized (lock) {
            if (cancelled) {
                return;
            }
            // 任务取消标记
            cancelled = true;
            state = SessionState.FINISH;
            cloneTasks = tasks.clone();
        }
        // 任务队列开始下一个任务
        updateQueue();
        if (cloneTasks != null) {
            for (int i = 0; i < cloneTasks.size(); i++) {
                SessionRunnable runnable = cloneTasks.valueAt(i);
                boolean needNotify = false;
                synchronized (lock) {
                    // 当前任务没有失败或者取消的情况
                    if (!runnable.task.isDone()) {
                        // 任务错误码为完成
                        runnable.task.setErrorCode(errorCode);
                        // 任务的md5为task的md5
                        runnable.task.setResultInfo(md5);
                        // 任务的字节修改
                        runnable.task.setTotalBytes(downloadedBytes);
                        // 任务标记完成
                        runnable.task.setStatus(DownloadTask.DownloadStatus.FINISH);
                        needNotify = true;
                    }
                }
                // Dropping the runnable cancels its pending timeout so it cannot fail a finished
                // task.
                unschedule(runnable);
                if (needNotify) {
                    // 上报任务结果
                    reportResult(runnable.task, 1);
                    // storage保存任务
                    Starman.getInstance().getStorage().getCallback().onFinish(runnable.task);
                }
            }
        }
    }

    // 执行下一个任务
    private void updateQueue() {
        // queue调用处理方法
        Starman.getInstance().getQueue().process(this);
    }

    /**
     * Orders higher priority first: with 5 for this session and 2 for the other, 2 - 5 = -3, so
     * this session sorts ahead.
     */
    @Override
    public int compareTo(Object anotherSession) {
        return comparePriority((DownloadSession) anotherSession);
    }

    // 比较两个下载session的优先级
    public int comparePriority(DownloadSession anotherSession) {
        return anotherSession.priority - priority;
    }

    /**
     * Posts to the shared cell thread so the storage callback runs off the caller's thread, in the
     * order posted together with the other notify methods.
     */
    public void notifyStart(final DownloadTask task) {
        // 通过cell looper通知
        cellHandler.post(new Runnable() {
            @Override
            public void run() {
                // 直接调用storage的start方法存储状态
                Starman.getInstance().getStorage().getCallback().onStart(task);
            }
        });
    }

    /**
     * Reports the task as a failure before handing it to storage on the cell thread; failTask uses
     * it for timeouts and cancelAllTasks for cancellation.
     */
    public void notifyFailed(final DownloadTask task) {
        cellHandler.post(new Runnable() {
            @Override
            public void run() {
                reportResult(task, 2);
                // 直接调用storage的failed方法存储状态
                Starman.getInstance().getStorage().getCallback().onFail(task);
            }
        });
    }

    /**
     * Used by doRemoveTask; reportResult is given the failure status, as it is for every
     * cancellation.
     */
    public void notifyCancelled(final DownloadTask task) {
        cellHandler.post(new Runnable() {
            @Override
            public void run() {
                reportResult(task, 2);
                // 直接调用storage的cancel方法存储状态
                Starman.getInstance().getStorage().getCallback().onCancel(task);
            }
        });
    }

    public boolean addTask(DownloadTask task) {
        return insertTask(task);
    }

    /**
     * Returns false once the session has ended, so the caller must handle the task elsewhere. The
     * runnable is posted with no delay, and its first run records the start time and arms the
     * task's timeout; the put happens under the same lock that the timeout run takes to look
     * itself up.
     */
    private boolean insertTask(DownloadTask task) {
        synchronized (lock) {
            if (cancelled) {
                return false;
            } else {
                // 对比task和session的相应参数，并用task的参数进行修改
                mergeTaskInfo(task);
                // session runnable为新生成实例，里面持有task的信息
                SessionRunnable runnable = new SessionRunnable(task.getKey(), task);
                // session进行下一步操作，task的延时为0
                schedule(runnable, 0);
                // 插入内存数组中
                tasks.put(task.hashCode(), runnable);
                // The array is keyed by hashCode, so a second task with the same hash code
                // replaces the first; doRemoveTask searches by identity instead.
                return true;
            }
        }
    }

    // 对比task和session的相应参数，并用task的参数进行修改
    private void mergeTaskInfo(DownloadTask task) {
        // 仅wifi下载状态修改
        if (task.isWifiOnly() != wifiOnly) {
            // Options only widen across tasks: wifiOnly and progressEnabled can be turned on but
            // never off, and retryLimit and priority only rise.
            if (task.isWifiOnly()) {
                wifiOnly = task.isWifiOnly();
            }
        }
        // 失败次数修改
        if (task.getRetryLimit() > 0) {
            if (retryLimit < task.getRetryLimit()) {
                retryLimit = task.getRetryLimit();
            }
        }
        // 优先级修改
        if (priority < task.getPriority()) {
            priority = task.getPriority();
        }
        // 是否需要通知进度
        if (task.isProgressEnabled() != progressEnabled) {
            if (task.isProgressEnabled()) {
                progressEnabled = task.isProgressEnabled();
            }
        }
        // 更新session的进度刷新间隔
        if (task.getProgressInterval() > 100 && (progressInterval <= 0 || progressInterval > task.getProgressInterval())) {
            // The value is taken only if it is above 100 and either none is set yet or it is below
            // the current one; an unset value otherwise becomes 100. For example, starting from 0,
            // a task asking for 500 sets it to 500.
            progressInterval = task.getProgressInterval();
        } else if (progressInterval <= 0) {
            // After any task has been merged, the interval is therefore at least 100 ms between
            // progress callbacks.
            progressInterval = 100;
        }
    }

    public void removeTask(DownloadTask task) {
        doRemoveTask(task);
    }

    /**
     * Finds the task by identity, not by its hashCode key. Removing the last task ends an idle
     * session, and the queue is asked to process it again only while it waits in the sync or ready
     * queue.
     */
    private void doRemoveTask(DownloadTask task) {
        SessionRunnable runnable = null;
        boolean needUpdate = false;
        boolean needNotify = false;
        synchronized (lock) {
            int taskIndex = -1;
            for (int i = 0; i < tasks.size(); i++) {
                SessionRunnable inner = tasks.valueAt(i);
                if (inner.task == task) {
                    taskIndex = i;
                    runnable = inner;
                }
            }
            if (taskIndex >= 0) {
                tasks.removeAt(taskIndex);
            }
            needUpdate = tryCancelIdle();
            if (needUpdate) {
                if (queueState == QueueState.SYNC_QUEUE || queueState == QueueState.READY_QUEUE) {
                    needUpdate = true;
                } else {
                    needUpdate = false;
                }
            }
            // A task that is already done is left as it is and not notified; otherwise it is
            // cancelled, its timeout is dropped, and the cancel notice is posted after the lock is
            // released.
            if (runnable != null) {
                if (!task.isDone()) {
                    task.setStatus(DownloadTask.DownloadStatus.CANCEL);
                    task.setErrorCode(-10001);
                    needNotify = true;
                    unschedule(runnable);
                }
            }
        }
        if (needUpdate) {
            updateQueue();
        }
        if (needNotify) {
            notifyCancelled(runnable.task);
        }
    }

    /**
     * Ends the session and empties the task array in one locked step. Tasks are notified only by
     * the call that ended the session, but the queue is processed again whenever the session waits
     * in the sync or ready queue, even if it had already ended.
     */
    private void cancelAllTasks() {
        SparseArray<SessionRunnable> cloneTasks = null;
        boolean needCancel = false;
        boolean needUpdate = false;
        synchronized (lock) {
            cloneTasks = tasks.clone();
            if (!cancelled) {
                // Setting paused makes a running transfer stop at its next pause check.
                paused = true;
                cancelled = true;
                state = SessionState.CANCEL;
                needCancel = true;
            }
            tasks.clear();
            if (queueState == QueueState.SYNC_QUEUE || queueState == QueueState.READY_QUEUE) {
                needUpdate = true;
            }
        }

        if (needCancel) {
            for (int i = 0; i < cloneTasks.size(); i++) {
                SessionRunnable runnable = cloneTasks.valueAt(i);
                boolean needNotify = false;
                synchronized (lock) {
                    if (!runnable.task.isDone()) {
                        runnable.task.setErrorCode(-10004);
                        runnable.task.setStatus(DownloadTask.DownloadStatus.CANCEL);
                        needNotify = true;
                    }
                    unschedule(runnable);
                }
                if (needNotify) {
                    notifyFailed(runnable.task);
                }
            }
        }
        // may sync with new task
        if (needUpdate) {
            updateQueue();
        }
    }

    // 设置下载监听器
    volatile DownloadTask.DownloadListener listener;

    void setListener(DownloadTask.DownloadListener listener) {
        this.listener = listener;
    }

    public DownloadTask.DownloadListener getListener() {
        return listener;
    }

    public void cancel() {
        cancelAllTasks();
    }

    /**
     * Blocks the calling thread for the whole transfer. Result codes: 2 means the file is
     * complete, 1 means it stopped on a pause, and 3 means a download is still needed or the
     * attempt failed.
     */
    public void download() {
        onStart(this);
        // 任务赋值
        TaskModel inner = prepareTask();
        // 检查是否可以断点续传
        int result = checkResumable(inner);
        // 是否需要重新开始
        if (pendingRestart) {
            // A pending restart discards stored progress and forces a fresh transfer, even if
            // checkResumable found a complete file.
            inner.reset();
            inner.setFilePath(filePath);
            result = 3;
        }
        Throwable throwable = null;
        // 未完成时进行下载
        if (result != 2) {
            // The do-while makes at least one attempt even when retryLimit is zero or less; with
            // retryLimit 3 there are up to three attempts, and only the most recent thrown error
            // is kept.
            int tryCount = 0;
            do {
                // A pause, or a non-wifi network for a wifi-only session, ends the loop before the
                // attempt and leaves result as it was.
                if (paused) {
                    break;
                }
                if (wifiOnly) {
                    if (Starman.getInstance().getNetworkMonitor().getNetworkType() != NetworkMonitor.NetworkType.WIFI) {
                        errorCode = -10000;
                        break;
                    }
                }
                try {
                    result = transferData(inner);
                    // Finished or paused ends the loop; result 3 from a failed connection goes on
                    // to the next attempt.
                    if (result == 2 || result == 1) {
                        break;
                    }
                } catch (Throwable tr) {
                    throwable = tr;
                    tr.printStackTrace();
                }
                tryCount++;
            } while (tryCount < retryLimit);
        }
        // The model goes back to the pool whatever the outcome, before any listener runs.
        ModelPool.getInstance().recycle(inner);
        if (result == 2) {
            errorCode = 200;
            onFinish(this);
        } else {
            if (result == 3) {
                lastError = throwable;
                computeErrorCode();
                onFail(this);
            } else {
                if (result == 1) {
                    errorCode = -10001;
                    onCancel(this);
                }
            }
        }
    }

    /**
     * Maps the type of the last caught error to an error code; no error, or a type not listed,
     * gives -10007.
     */
    private void computeErrorCode() {
        if (lastError == null) {
            errorCode = -10007;
            return;
        }
        if (lastError instanceof CertPathValidatorException) {
            errorCode = -10005;
        } else if (lastError instanceof SocketTimeoutException) {
            errorCode = -10006;
        } else if (lastError instanceof FileNotFoundException) {
            errorCode = -10008;
        } else {
            errorCode = -10007;
        }
    }

    /**
     * Decides whether saved progress is stale. Returns true only when both sides carry an ETag
     * that differs, or both carry a positive Last-Modified that differs; a stored ETag of a
     * against a response ETag of b gives true, and a response with neither value gives false.
     */
    private boolean needsRestart(String fingerResponse, long lastModifiedResponse, TaskModel task) {
        if (TextUtils.isEmpty(fingerResponse) && lastModifiedResponse == 0) {
            return false;
        }
        if (TextUtils.isEmpty(task.getETag()) && task.getLastModified() == 0) {
            return false;
        }
        if (!TextUtils.isEmpty(fingerResponse) && !TextUtils.isEmpty(task.getETag())) {
            if (!fingerResponse.equals(task.getETag())) {
                return true;
            }
        }
        if (lastModifiedResponse > 0 && task.getLastModified() > 0) {
            if (lastModifiedResponse != task.getLastModified()) {
                return true;
            }
        }
        return false;
    }

    private BreakpointInfo openConnection(TaskModel inner) throws IOException {
        // Bounds recursion from redirects and restarts within one transferData: once the counter
        // exceeds the configured maximum, null is returned and transferData reports result 3.
        if (retryCount > StarmanConfig.getMaxRedirects()) {
            return null;
        }

        retryCount++;

        boolean needCloseConn = false;
        BreakpointInfo breakpointInfo = null;
        RandomAccessFile file = null;
        Connection connection = null;
        try {
            connection = Starman.getInstance().getEngine().openConnection(currentUrl);
            if (headers != null) {
                for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                    connection.addHeader(entry.getKey(), entry.getValue());
                }
            }

            // Asks only for the bytes after what is already saved: with 1024 bytes downloaded the
            // header is bytes=1024-, and with none it is bytes=0-.
            if (inner.isResumable()) {
                StringBuffer range = new StringBuffer();
                range.append("bytes=");
                range.append(inner.getDownloadedBytes());
                range.append("-");
                connection.setHeader("Range", range.toString());
                if (inner.getDownloadedBytes() > 0) {
                    Logger.log("starman breakpoint position : ~~~~~~~~~~ > " + inner.getDownloadedBytes());
                }
            }
            // Pause is checked before and after the request so a paused session returns null
            // without opening the file.
            if (paused) {
                connection.close();
                return null;
            }
            Connection.Response response = connection.execute();
            if (paused) {
                connection.close();
                return null;
            }

            if (response != null) {
                StarmanUtils.ensureDir(saveDir);
                String filePath = new File(this.filePath).getAbsolutePath();
                // 这里记录了本地文件的路径
                inner.setFilePath(this.filePath);
                Logger.log("starman breakpoint value > " + response.toString());
                // A partial response continues the saved file; any other success writes it from
                // the start and turns resuming off for the model.
                if (response.isPartialContent()) {
                    String eTagResponse = StarmanUtils.getHeader(response.getHeaders(), "etag");
                    String expiredResponse = StarmanUtils.getHeader(response.getHeaders(), "Expires");
                    String lastModifiedResponse = StarmanUtils.getHeader(response.getHeaders(), "Last-Modified");

                    long expiredLong = 0;
                    long lastModifiedLong = 0;
                    if (!TextUtils.isEmpty(expiredResponse)) {
                        expiredLong = StarmanUtils.parseDate(expiredResponse);
                    }
                    if (!TextUtils.isEmpty(lastModifiedResponse)) {
                        lastModifiedLong = StarmanUtils.parseDate(lastModifiedResponse);
                    }
                    // If the server's ETag or Last-Modified no longer matches the saved value, the
                    // saved progress is dropped and the request is made again through the same
                    // counter.
                    if (needsRestart(eTagResponse, lastModifiedLong, inner)) {
                        connection.close();
                        connection = null;
                        inner.reset();
                        return openConnection(inner);
                    }
                    // The partial Content-Length covers only the remaining bytes, so the saved
                    // count is added: 4096 remaining after 1024 saved gives a total of 5120.
                    long contentLength = StarmanUtils.getLongHeader(response.getHeaders(), "Content-Length");
                    contentLength += inner.getDownloadedBytes();
                    inner.setTotalBytes(contentLength);
                    inner.prepare();
                    inner.setLastModified(lastModifiedLong);
                    inner.setExpires(expiredLong);
                    // fingerPrint
                    inner.setETag(eTagResponse);
                    // Opened in rws mode, so every write also reaches the storage device, and
                    // positioned at the saved count so new bytes continue the file.
                    file = new RandomAccessFile(filePath, "rws");
                    file.seek(inner.getDownloadedBytes());
                    // total + content length
                    downloadedBytes = contentLength;
                    breakpointInfo = new BreakpointInfo();
                    breakpointInfo.connection = connection;
                    breakpointInfo.response = response;
                    breakpointInfo.file = file;
                    breakpointInfo.appended = true;
                } else {
                    // A full response writes from offset 0, because the model was just reset.
                    if (response.isSuccessful()) {
                        inner.reset();
                        inner.setResumable(false);
                        file = new RandomAccessFile(filePath, "rws");
                        long contentLength = StarmanUtils.getLongHeader(response.getHeaders(), "Content-Length");
                        inner.setTotalBytes(contentLength);
                        downloadedBytes = contentLength;
                        breakpointInfo = new BreakpointInfo();
                        breakpointInfo.connection = connection;
                        breakpointInfo.file = file;
                        breakpointInfo.response = response;
                        breakpointInfo.appended = true;
                    } else {
                        // Any non-success status closes this connection. Only a redirect with a
                        // non-empty Location, while redirects are enabled, leads to a new attempt,
                        // whose result is returned to the caller.
                        needCloseConn = true;
                        if (response.isRedirect()) {
                            inner.setResumable(false);
                            inner.reset();
                            String newLocation = StarmanUtils.getHeader(response.getHeaders(), "Location");
                            if (!TextUtils.isEmpty(newLocation)) {
                                if (StarmanConfig.isRedirectEnabled()) {
                                    // Kept in the field, so retries from download go straight to
                                    // the new location.
                                    currentUrl = newLocation;
                                    if (retryOnRedirect && retryCount <= StarmanConfig.getMaxRedirects()) {
                                        breakpointInfo = openConnection(inner);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // With no response, the connection is closed and null is returned.
                needCloseConn = true;
            }

            if (connection != null && needCloseConn) {
                connection.close();
            }
        } catch (Throwable tr) {
            // Any failure while connecting sets -10003, closes the connection and rethrows to
            // download's retry loop.
            errorCode = -10003;
            if (connection != null) {
                connection.close();
            }
            throw tr;
        }

        return breakpointInfo;
    }

    // 返回当前下载任务的状态
    private int transferData(TaskModel inner) throws IOException {
        // Resets the redirect counter for this attempt before connecting. Returns 3 when nothing
        // was opened, 1 when paused, and 2 when the whole body was written; I/O errors propagate
        // to download.
        BreakpointInfo breakpointInfo = null;
        retryCount = 0;
        breakpointInfo = openConnection(inner);
        // 如果没有建立连接成功的话，返回连接失败状态
        if (breakpointInfo == null || !breakpointInfo.appended) {
            return 3;
        }
        // A pause seen right after connecting closes both resources here, before the try whose
        // finally block would otherwise close them.
        if (paused) {
            breakpointInfo.connection.close();
            breakpointInfo.file.close();
            return 1;
        }
        // Borrowed from the shared pool and released in the finally block whatever the outcome.
        byte[] buffer = BUFFER_POOL.acquire(65536);
        try {
            // The interval is read once per attempt, so tasks merged during a transfer change it
            // only on the next attempt.
            int progressDuration = progressInterval;
            long startTime = System.currentTimeMillis();
            InputStream response = breakpointInfo.response.getInputStream();
            inner.setStatus(1);
            Logger.log("starman breakpoint position --------");
            Logger.log("starman breakpoint position > " + inner.getDownloadedBytes() + " model total : " + inner.getTotalBytes());
            int read;
            while ((read = response.read(buffer)) != -1) {
                breakpointInfo.file.write(buffer, 0, read);
                inner.addDownloadedBytes(read);
                // Resumable models are saved after every chunk so a later session can continue
                // from the last written byte.
                if (inner.isResumable()) {
                    // 这里有断点续传操作
                    inner.setStatus(1);
                    // 更新状态
                    inner.save();
                }
                Logger.log("starman breakpoint position > " + inner.getDownloadedBytes() + " model total : " + inner.getTotalBytes());
                long now = System.currentTimeMillis();
                if (progressEnabled) {
                    // Progress fires only after more than the interval has passed since the last
                    // report: with 500 ms, a chunk at 400 ms is silent, and one at 520 ms reports
                    // and restarts the timer.
                    if ((now - startTime) > progressDuration) {
                        startTime = System.currentTimeMillis();
                        onProgress(this, inner.getDownloadedBytes(), inner.getTotalBytes());
                    }
                }
                // Uninterruptible models ignore pause and run to the end; otherwise a pause is
                // honored after each chunk, and the finally block still closes the connection and
                // the file.
                if (!inner.isUninterruptible()) {
                    if (paused) {
                        return 1;
                    }
                }
            }
            // 下载完成
            inner.finish(md5, fileName);
            inner.setMd5(md5);
            // The session's size field takes the model's total so that onFinish copies it into
            // every task.
            downloadedBytes = inner.getTotalBytes();
            inner.setStatus(2);
            inner.save();
            return 2;
        } catch (Exception e) {
            throw e;
        } finally {
            BUFFER_POOL.release(buffer);
            if (breakpointInfo != null) {
                if (breakpointInfo.connection != null) {
                    breakpointInfo.connection.close();
                }
                if (breakpointInfo.file != null) {
                    breakpointInfo.file.close();
                }
            }
        }
    }

    /**
     * Returns 2 when the model already holds a finished file that checks as valid, so no download
     * is needed, and 3 otherwise. On the 3 path, stored progress survives only if model and
     * session agree on resuming and an in-progress model still has its partial file and has not
     * expired under the cache policy.
     */
    private int checkResumable(TaskModel inner) {
        int resumablePrepared = 3;
        boolean isResumable = resumable;
        if (inner.isFinished()) {
            if (inner.isFinishedFileValid()) {
                resumablePrepared = 2;
            } else {
                inner.reset();
                resumablePrepared = 3;
            }
        }
        if (resumablePrepared == 3) {
            // A resuming setting that changed since the model was saved discards its progress and
            // adopts the session's setting.
            if (inner.isResumable() != isResumable) {
                inner.reset();
                inner.setResumable(isResumable);
            } else if (!inner.isResumable()) {
                inner.reset();
            } else {
                if (inner.getStatus() == 1) {
                    if (!inner.hasPartialFile() || inner.isExpired(cacheStore)) {
                        inner.reset();
                    }
                }
            }
        }
        return resumablePrepared;
    }

    /**
     * Reuses the cached model for the key so earlier progress can be resumed, or takes a fresh one
     * from the pool; the session's size field starts from the model's total bytes.
     */
    private TaskModel prepareTask() {
        TaskModel inner = Starman.getInstance().getCacheStore().query(key);
        if (inner == null) {
            inner = ModelPool.getInstance().obtain();
            inner.setResumable(resumable);
            inner.setFileName(fileName);
            inner.setSaveDir(saveDir);
            inner.setKey(key);
            inner.setFilePath(filePath);
        }
        downloadedBytes = inner.getTotalBytes();
        return inner;
    }

    /**
     * Posts to the shared session thread; used for each task's start run and its timeout run.
     */
    public void schedule(Runnable task, long delay) {
        sessionHandler.postDelayed(task, delay);
    }

    public void unschedule(Runnable task) {
        sessionHandler.removeCallbacks(task);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Lowers the calling thread to background priority, then downloads on it.
     */
    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        download();
    }

    /**
     * Runs twice per task on the session thread: the first run records the start time, and the
     * second, posted after the task's timeout, fails the task. unschedule removes the pending
     * second run when the session ends or the task is removed.
     */
    class SessionRunnable implements Runnable {
        String key;
        DownloadTask task;
        boolean resumed;

        long startTime;

        public SessionRunnable(String key, DownloadTask task) {
            this.key = key;
            this.task = task;
            this.resumed = task.isWifiOnly();
        }

        // session正常运行状态的调用
        private void publishRunning() {
            boolean isRunning = false;
            synchronized (lock) {
                isRunning = state == SessionState.RUNNING;
            }
            // Only a task that joins after progress has begun gets its own start notice here;
            // earlier tasks get it from onStart.
            if (isRunning) {
                // 将start发送给storage
                notifyStart(task);
            }
        }

        @Override
        public void run() {
            if (startTime == 0) {
                startTime = StarmanUtils.currentTime();
                publishRunning();
                // 超时后再次执行
                if (task.getTimeout() > 0) {
                    // Posts this same runnable again; with a timeout of 0 or less, no timeout is
                    // armed.
                    schedule(this, task.getTimeout());
                }
            } else {
                // 超时，任务失败
                boolean needCancel = false;
                synchronized (lock) {
                    // If the task was already removed, the timeout does nothing.
                    int index = tasks.indexOfValue(this);
                    if (index >= 0) {
                        tasks.removeAt(index);
                        if (!task.isDone()) {
                            // Once the session has ended, the task is left to the session's own
                            // result; while it runs, the task fails with -10002.
                            if (!cancelled) {
                                task.setErrorCode(-10002);
                                needCancel = true;
                            }
                        }
                    }
                }
                if (needCancel) {
                    failTask(this);
                }
            }
        }
    }

    /**
     * Fails one timed-out task. If it was the last one, the idle session is ended and the queue
     * processes it again while it waits in the sync or ready queue.
     */
    private void failTask(SessionRunnable runnable) {
        boolean needUpdate = false;
        boolean needNotify = false;
        synchronized (lock) {
            if (tryCancelIdle()) {
                if (queueState == QueueState.SYNC_QUEUE || queueState == QueueState.READY_QUEUE) {
                    needUpdate = true;
                }
            }
            if (!runnable.task.isDone()) {
                runnable.task.setStatus(DownloadTask.DownloadStatus.FAIL);
                needNotify = true;
            }
        }
        if (needUpdate) {
            updateQueue();
        }
        if (needNotify) {
            notifyFailed(runnable.task);
        }
    }

    /**
     * Ends a session left with no tasks, and paused makes a running transfer stop at its next
     * check. Returns true only for the call that ended it.
     */
    private boolean tryCancelIdle() {
        synchronized (lock) {
            if (tasks.size() == 0 && !cancelled) {
                paused = true;
                state = SessionState.CANCEL;
                cancelled = true;
                return true;
            }
        }
        return false;
    }

}
