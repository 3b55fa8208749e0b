/*
 * Wraps a source stream so that each byte read from it is also appended to an in-memory buffer,
 * optionally replaying previously buffered bytes first. read() drains the replay copy, then
 * switches for good to the source and records every source byte into the same buffer object, so it
 * ends up holding the old bytes plus the new ones. close() closes both streams and tells a weakly
 * held listener whether the buffer is complete.
 */
package com.dianping.titans.service;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * 能夠對輸入流進行緩存的包裝類。
 */
public final class CachingInputStream extends InputStream {

    /**
     * {@code CachingInputStream}關閉時回調的接口。
     * <p>
     * 用於告知是否是完整緩存以及告知完整的緩存數據。
     */
    interface CacheListener {

        /**
         * {@code CachingInputStream}被關閉時回調此方法。
         * <p>
         * 如果本次讀取完整，參數{@code buffer}中將存儲所有的數據；
         * 否則，參數{@code buffer}對象無效，不應該被使用。
         *
         * @param finished 讀取的完整性
         * @param buffer   完整的數據緩存
         */
        void onCacheClosed(boolean finished, ByteArrayOutputStream buffer);

    }

    /**
     * 數據來源。
     */
    private BufferedInputStream source;
    /**
     * Starts true when there is no source, so a null source counts as already exhausted.
     */
    private boolean sourceEnded;

    /**
     * 緩存讀取到的實際數據。
     */
    private ByteArrayOutputStream cacheBuffer;

    /**
     * 保存已有數據的緩存對象，緩存數據被全部讀取後，自動轉為讀取數據源。
     */
    private BufferedInputStream replayStream;
    /**
     * False while replayed bytes remain; read() sets it to true once the replay stream returns -1,
     * and it never goes back.
     */
    private boolean live;

    /**
     * Held weakly, so if the listener has been garbage collected by close time, no notification is
     * sent.
     */
    private WeakReference<CacheListener> listener;

    /**
     * @param standardInputStream 數據來源
     * @param buffer              已有的緩存數據，會先被讀出
     * @param listener            關閉時的回調
     */
    public CachingInputStream(InputStream standardInputStream, ByteArrayOutputStream buffer, CacheListener listener) {
        live = true;
        sourceEnded = true;
        if (standardInputStream != null) {
            source = new BufferedInputStream(standardInputStream);
            sourceEnded = false;
        }

        if (buffer != null) {
            cacheBuffer = buffer;
            live = false;
            // Replays a snapshot of the bytes present now; later source bytes are written into the
            // same buffer object, not the snapshot.
            replayStream = new BufferedInputStream(new ByteArrayInputStream(buffer.toByteArray()));
        } else {
            // Starts at 10 KiB and grows as needed.
            cacheBuffer = new ByteArrayOutputStream(10 * 1024);
        }

        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void close() throws IOException {
        if (replayStream != null) {
            replayStream.close();
        }
        if (source != null) {
            source.close();
        }

        // 通知緩存的讀取結果
        CacheListener l = listener.get();
        if (l != null) {
            // Complete only when replay has finished and the source hit end of stream. For
            // example, closing after replaying half the cached bytes reports false; with neither
            // source nor buffer it reports true with an empty buffer.
            l.onCacheClosed(live && sourceEnded, cacheBuffer);
        }
    }

    @Override
    public int read() throws IOException {
        int ch = -1;
        // Only this single-byte read is overridden, so bulk reads inherited from InputStream also
        // pass through here one byte at a time and get cached.
        if (replayStream != null && !live) { // 先從緩存里取數據
            ch = replayStream.read();
        }

        // Also reached after the replay is exhausted, or when there was none; from then on each
        // call goes straight to the source.
        if (-1 == ch) { // 緩存數據取完了，從數據源中獲取
            live = true;
            if (source != null && !sourceEnded) {
                if (-1 != (ch = source.read())) {
                    if (cacheBuffer != null) {
                        cacheBuffer.write(ch);
                    }
                } else {
                    sourceEnded = true; // 數據源已經取完
                }
            }
        }
        return ch;
    }

}
