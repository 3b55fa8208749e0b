/*
 * Serves one cached resource over a client socket while a single background task fills gaps in the
 * on-disk cache from the source. processRequest writes HTTP headers, then repeatedly calls
 * readSourceData, which blocks until the needed range is in CacheStorage: it calls readSourceAsync
 * to start, retarget or replace the SourceLoadTask, then waits on wc for up to one second until
 * onDataAvailable wakes it. The task runs on a one-thread executor, writes each chunk under
 * closeLock so shutdown and closeCache cannot interleave with a write, and reports progress that
 * reaches the listener as a percentage. When readFailures reaches three, a waiting read gives up
 * with -1.
 */
package com.dianping.videoview.proxy;

import android.text.TextUtils;

import com.dianping.videoview.proxy.cache.CacheStorage;
import com.dianping.videoview.proxy.cache.FileCacheIndex;
import com.dianping.videoview.util.VideoLogger;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Simple proxy used to implement cache logic for some resource.
 */
class ProxyCache {

    private CacheListener listener;
    /**
     * Monitor that readers wait on and onDataAvailable notifies; it carries no data.
     */
    private final Object wc = new Object();
    final CacheStorage cache;
    Source source;
    private volatile boolean stopped;
    /**
     * Serializes the task's stop checks and cache writes with shutdown, closeCache and the
     * cancelling of a running task.
     */
    final Object closeLock = new Object();
    /**
     * Counts task runs that ended by throwing; readSourceData resets it once it reaches three.
     */
    final AtomicInteger readFailures;

    /**
     * -1 means nothing has been reported yet, so the first computed percentage always counts as a
     * change.
     */
    private volatile int percentAvailable = -1;

    /**
     * A single worker thread, so at most one SourceLoadTask runs at a time; a replacement waits in
     * the queue until a cancelled task reaches its next check and returns.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(1);

    private SourceLoadTask sourceLoadTask = null;

    public ProxyCache(Source source, CacheStorage cache) {
        this.source = Preconditions.checkNotNull(source);
        this.cache = Preconditions.checkNotNull(cache);
        this.readFailures = new AtomicInteger();
    }

    //从缓存文件的控制输出流
    public void processRequest(HttpRequest2 request, Socket socket) throws VideoException, IOException {
        // provide source data to client
        OutputStream out = null;
        // Closing out in the finally block closes the socket's stream, and for a java.net.Socket
        // that also closes the socket.
        try {
            out = new BufferedOutputStream(socket.getOutputStream());
            String responseHeaders = buildResponseHeaders(request);
            out.write(responseHeaders.getBytes("UTF-8"));

            int offset = request.rangeOffset;

            VideoLogger.d("ProxyCache", "GetRequest=" + request.hashCode() + "  offset="
                    + offset);

            writeResponseBody(request, out, offset);
            VideoLogger.d("ProxyCache", "GetRequest=" + request.hashCode() + "  DONE");
        } finally {

            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Takes the length from the finished cache when complete, otherwise from the source. Example:
     * a length of 1000 and a partial request at offset 400 give 206 with Content-Length 600 and
     * Content-Range bytes 400-999/1000; a negative length leaves out both headers.
     */
    private String buildResponseHeaders(HttpRequest2 request) throws VideoException {
        final String mime = source.getMime();
        boolean mimeKnown = !TextUtils.isEmpty(mime);
        int length = cache.isCompleted() ? cache.getLength() : source.length();
        boolean lengthKnown = length >= 0;
        long contentLength = request.partial ? length - request.rangeOffset : length;
        boolean addRange = lengthKnown && request.partial;
        return new StringBuilder()
                .append(request.partial ? "HTTP/1.1 206 PARTIAL CONTENT\n" : "HTTP/1.1 200 OK\n")
                .append("Accept-Ranges: bytes\n")
                .append(lengthKnown ? String.format("Content-Length: %d\n", contentLength) : "")
                .append(addRange ? String.format("Content-Range: bytes %d-%d/%d\n", request.rangeOffset, length - 1,
                        length) : "")
                .append(mimeKnown ? String.format("Content-Type: %s\n", mime)
                        : "")
                .append("\n")
                .toString();
    }
    //控制输出流dataOut
    private void writeResponseBody(HttpRequest2 request, OutputStream dataOut, int off)
            throws VideoException, IOException {
        byte[] buffer;
        // 8 KB chunks; each pass asks readSourceData for at most this many bytes at off.
        buffer = new byte[8192];
        int readBytes;
        // off advances by each chunk written. The loop ends when readSourceData reports the end of
        // the source, or a source that keeps failing, with -1.
        while ((readBytes = readSourceData(request, buffer, off, buffer.length)) != -1) {
            dataOut.write(buffer, 0, readBytes);
            off += readBytes;
        }
        dataOut.flush();
    }

    //request为GET请求，buffer为目标缓冲区，dstOffset为GET请求中的offset，dstLength为buffer长度
    public int readSourceData(HttpRequest2 request, byte[] buffer, int dstOffset, int dstLength) throws VideoException {
        // Reaching exactly the source length is the normal end of the body.
        if (dstOffset == source.length()) {
            return -1;
        }

        ProxyCacheUtils.checkBuffer(buffer, dstOffset, dstLength);

        // Clamps the chunk to what remains of the source: a length of 1000, offset 996 and an
        // 8192-byte buffer give cacheSize 4.
        int cacheSize = Math.min(dstLength, source.length() - dstOffset);

        boolean readSourceError = false;
        int read = -1;

        while (!cache.isCompleted() && !cache.hasRange(dstOffset, cacheSize) && !stopped) {
            //没完全下载下来，或者线程没有stop
            // 保证至少有一个任务在执行,否则就起一个加载数据的任务
            //判断SourceLoadTask的任务状态
            readSourceAsync(request, dstOffset);
            waitForSourceData();

            // After three failed task runs the counter is reset so the next read starts fresh, and
            // this read returns -1, which ends writeResponseBody.
            if (readFailures.get() >= 3) {
                readFailures.set(0);
                readSourceError = true;
                break;
            }
        }
        if (!readSourceError) {
            read = cache.read(buffer, dstOffset, cacheSize);
        }
        //判断是否完全下载下来，通知观察者
        if (cache.isCompleted() && percentAvailable != 100) {
            percentAvailable = 100;
            notifyPercentAvailable(100);
        }
        return read;
    }

    /**
     * Holds both this object's lock and closeLock, so it cannot run in the middle of
     * readSourceAsync or of a task's cache write. executor.shutdown does not interrupt; a running
     * task ends at its next check of stopped.
     */
    public synchronized void shutdown() {
        synchronized (closeLock) {
            VideoLogger.d("ProxyCache", "Shutdown proxy for " + source);
            try {
                stopped = true;
                if (executor != null) {
                    executor.shutdown();
                }
                cache.release();
            } catch (VideoException e) {
                handleError(e);
            }
        }
    }

    //非阻塞式调用，用来判断是否开始新开线程，调用时机HttpProxyCacheServerClients.processRequest
    //参数request和offset表示这个还没下载下来的[offset, offset + size]片段
    private synchronized void readSourceAsync(HttpRequest2 request, int offset) {
        // Uses the task state (0 queued, 1 running, 2 ended, 3 cancelled) to choose an outcome:
        // nothing when stopped or complete; a new task when there is none or the last one is in
        // state 2 or 3; a moved start for a queued task; a replacement for a running task too far
        // from offset. A running task near offset is left alone.
        if(stopped || cache.isCompleted()){
            //1.线程已停止，无法处理;2.已经完全下载下来，无需继续
            VideoLogger.d("ProxyCache", "readSourceAsync abort: task stopped or cache.isCompleted()");
        }else {
            //其他情况
            if (sourceLoadTask == null || sourceLoadTask.getState() >= 2) {
                //1.任务为空;2.任务已结束或已取消
                //起新的下载任务
                sourceLoadTask = new SourceLoadTask(offset);
                VideoLogger.d("ProxyCache", "new HttpSourceRequireTask@" + sourceLoadTask.hashCode() + ", offset=" + offset);
                executor.submit(sourceLoadTask);
            } else {
                //已有任务执行
                if (sourceLoadTask.getState() == 0) {
                    //已有任务，尚未开始执行
                    // 不新建任务，修改开始offset
                    VideoLogger.d("ProxyCache", "HttpSourceRequireTask@" + sourceLoadTask.hashCode() + ", change offset=" + offset);
                    // setStartOffset changes nothing if the task has already left state 0 by the
                    // time it runs.
                    sourceLoadTask.setStartOffset(offset);
                }
                // 已有任务，开始执行了，但第一个任务的开始offset大于等于当前所需的offset，此为后退情形
                // 已有任务，开始执行了，但当前offset距离已有任务的执行进度太远，设置了一个阈值可调
                else if (sourceLoadTask.getState() == 1 && (offset < sourceLoadTask.getStartOffset()
                        || (offset > (sourceLoadTask.getCurrentOffset() + 0.2f * cache.getLength())
                        && (offset >= sourceLoadTask.getCurrentOffset() + 2 * 1024 * 1024)))) {
                    // Reached when offset is behind the running task's start, or ahead of its
                    // progress by more than a fifth of the cache length and by at least 2 MB.
                    // Example: progress at 1 MB and a 20 MB length need an offset above 5 MB.
                    // Cancelling under closeLock means the old task is not in the middle of a
                    // write.
                    synchronized (closeLock) {
                        VideoLogger.d("ProxyCache", "interrupt old HttpSourceRequireTask@" + sourceLoadTask.hashCode()
                                + " start offset=" + sourceLoadTask.getStartOffset());
                        sourceLoadTask.cancel();
                        sourceLoadTask = null;
                    }
                    sourceLoadTask = new SourceLoadTask(offset);
                    VideoLogger.d("ProxyCache", "new HttpSourceRequireTask@" + sourceLoadTask.hashCode() + ", offset=" + offset);
                    executor.submit(sourceLoadTask);
                }
            }
        }
    }
    //最多等待一秒,等待合适的offset的数据
    private void waitForSourceData() throws VideoException {
        synchronized (wc) {
            try {
                // The one-second timeout means a missed notify only delays the caller's next check
                // of the cache.
                wc.wait(1000);
            } catch (InterruptedException e) {
                throw new VideoException("Waiting source data is interrupted!", e);
            }
        }
    }

    /**
     * Called from the task thread after each written chunk and when a run ends.
     */
    void onDataAvailable(long curOffset, long length) {
        publishProgress(curOffset, length);
        synchronized (wc) {
            wc.notifyAll();
        }
    }

    /**
     * A length of 0 counts as complete and avoids the division. Example: curOffset 250 and length
     * 1000 give 25, sent only if it differs from the last value. A negative length records the
     * value but sends nothing.
     */
    protected void publishProgress(long curOffset, long length) {
        boolean isCompleted = (length == 0);
        int percent = isCompleted ? 100 : (int) ((curOffset * 100) / length);
        boolean forceNotify = percent != percentAvailable;
        if (length >= 0 && forceNotify) {
            notifyPercentAvailable(percent);
        }
        percentAvailable = percent;
    }

    private void notifyCompleted() {
        percentAvailable = 100;
        notifyPercentAvailable(percentAvailable);
    }
    // 线程的状态不为interupted正常结束线程，正常关闭缓存文件
    void closeCache() throws VideoException {
        synchronized (closeLock) {
            if (!isStopped() && cache.needsClose()) {
                cache.close();
            }
        }
    }

    // 检查线程状态是否已经停止
    boolean isStopped() {
        // Interruption of the current thread counts as stopped, as well as the shared flag.
        return Thread.currentThread().isInterrupted() || stopped;
    }
    //结束文件输入流
    void closeSourceQuietly() {
        try {
            source.close();
        } catch (VideoException e) {
            handleError(new VideoException("Error closing source " + source, e));
        }
    }
    //处理异常
    final void handleError(Throwable e) {
        if (e instanceof VideoCacheException) {
            VideoLogger.d("ProxyCache", "ProxyCache is interrupted");
        } else {
            VideoLogger.e("ProxyCache", "ProxyCache error", e);
        }
    }

    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on whichever thread reports progress: the task thread for chunk progress, or a reading
     * thread for the completion notice in readSourceData.
     */
    protected void notifyPercentAvailable(int percent) {
        if (listener != null) {
            listener.onCacheAvailable(cache.file, source.getUrl(), percent);
        }
    }

    /**
     * One download run: from currentOffset it asks the cache index for a gap, opens the source at
     * the gap's start, copies it into the cache in 8 KB pieces, and repeats until the cache is
     * complete or no gap is found. cancel and the stop checks are only looked at between pieces,
     * so a run ends at its next check, not at once.
     */
    private class SourceLoadTask implements Runnable {
        private volatile int state = 0;
        private int startOffset = 0;
        private volatile int currentOffset = 0;

        public SourceLoadTask(int offset) {
            startOffset = offset;
            currentOffset = offset;
            state = 0;
        }

        @Override
        public void run() {
            VideoLogger.d("ProxyCache", "HttpSourceRequireTask@" + hashCode() + " start. currentOffset = "
                    + currentOffset);
            state = 1;
            try {
                //根据currentOffset去寻找离currentOffset最近的那一块下载下来的后面的缓存文件
                // 如果找不到，就从首个字节开始  如果找到，就从离currentOffset最近的那一块下载的后面开始
                byte[] buffer = new byte[8192];
                while (true) {
                    if (state == 3) {
                        return;
                    }
                    if (cache.isCompleted()) {
                        break;
                    }
                    // A null gap ends the loop the same way as a completed cache.
                    FileCacheIndex.Interval abcentInterval = cache.getIndex().findGap(currentOffset);
                    VideoLogger.d("ProxyCache", "HttpSourceRequireTask@" + hashCode()
                            + " currentOffset = " + currentOffset
                            + " abcentInterval=" + abcentInterval);
                    if (abcentInterval != null) {
                        int lengthToGo = abcentInterval.length();
                        synchronized (closeLock) {
                            //先检测线程状态停止，才有可能开始读
                            if (isStopped()) {
                                return;
                            }
                        }
                        VideoLogger.d("ProxyCache", "HttpSourceRequireTask@" + hashCode()
                                + " source.open() = " + abcentInterval.start + " lengthToGo=" + lengthToGo);
                        // Each gap gets the source opened at its start; it is closed again once
                        // the gap is filled, before the next search.
                        source.open(abcentInterval.start);
                        currentOffset = abcentInterval.start;
                        while (lengthToGo > 0) {
                            //开始读
                            int readBytes = source.read(buffer, Math.min(buffer.length, lengthToGo));
                            if (readBytes == -1) {
                                //source的数据不够
                                break;
                            }
                            synchronized (closeLock) {
                                //读取成功
                                if (isStopped() || state == 3) {
                                    return;
                                }
                                // Writing under closeLock right after the stop check means
                                // shutdown cannot release the cache between the check and the
                                // write.
                                cache.write(currentOffset, buffer, readBytes);
                            }
                            lengthToGo -= readBytes;
                            currentOffset += readBytes;
                            // notify progress
                            onDataAvailable(currentOffset, cache.getLength());
                        }
                        source.close();
                    } else {
                        //abcentInterval == null, 到达结尾
                        break;
                    }
                }
                // Reached only when the loop breaks. The early returns skip closing the cache, the
                // completion notice and the state change to 2, though the finally block still
                // runs.
                closeCache();
                notifyCompleted();
            } catch (Throwable e) {
                // Any throwable from the source, cache or index counts toward the three-failure
                // limit in readSourceData.
                readFailures.incrementAndGet();
                handleError(e);
            } finally {
                closeSourceQuietly();
                // Wakes waiting readers whether the run succeeded, failed or was cancelled,
                // reporting the end of the interval the index finds from currentOffset, so readers
                // check again instead of waiting out the full second.
                FileCacheIndex.Interval nextInterval = cache.getIndex().findNextInterval(currentOffset);
                if (nextInterval != null) {
                    onDataAvailable(nextInterval.end, cache.getLength());
                }
            }
            state = 2;
            VideoLogger.d("ProxyCache", "HttpSourceRequireTask@" + hashCode() + " end. currentOffset = "
                    + currentOffset);
        }

        public int getCurrentOffset() {
            return currentOffset;
        }

        public int getStartOffset() {
            return startOffset;
        }

        public void cancel() {
            state = 3;
        }

        public int getState() {
            return state;
        }

        /**
         * Has no effect once the task has started, since the run loop then owns currentOffset.
         */
        public void setStartOffset(int startOffset) {
            if (state == 0) {
                this.startOffset = startOffset;
                this.currentOffset = startOffset;
            }
        }
    }
}
