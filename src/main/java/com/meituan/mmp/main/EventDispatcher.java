/*
 * Batches custom events for one page and hands them, as a JSON array string, to every registered
 * PageBridge. enqueue adds to a pending list. If more than a second has passed since the last
 * flush, it flushes at once on the calling thread. Otherwise it posts one delayed flush on the
 * main handler. A flush takes the pending events under the batch's lock, then calls onPageEvent on
 * each bridge while holding the registry list's lock.
 */
package com.meituan.mmp.main;

import android.os.Handler;

import java.util.LinkedList;

import com.meituan.mmp.lib.bridge.PageBridge;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EventDispatcher implements ICustomEventDispatch {

    private final String pageId;
    private EventBatch batcher;

    protected EventDispatcher(String pageId) {
        this.pageId = pageId;
        batcher = new EventBatch(pageId);
    }

    @Override
    public final void onCustomEventDispatch(JSONObject data) {
        // With no bridge registered this throws before queuing, so the event is not kept.
        if (EventRegistry.listeners.isEmpty()) {
            throw new IllegalStateException("dispatch not ready!");
        }
        batcher.enqueue(data);
    }

    private static class EventBatch {

        private String pageId;
        /**
         * Volatile because enqueue reads it without the lock, while a flush may write it from the
         * main thread.
         */
        private volatile long lastFlushTime = 0;
        private LinkedList pending = new LinkedList();// Deque[JSONObject]
        private Handler handler;
        /**
         * Keeps at most one delayed flush posted at a time; any flush clears it.
         */
        public boolean scheduled = false;
        private Runnable flushTask = new Runnable() {
            @Override
            public synchronized void run() {
                LinkedList events;
                synchronized (EventBatch.this) {
                    scheduled = false;
                    lastFlushTime = System.currentTimeMillis();
                    if (pending.isEmpty()) {
                        return;
                    }
                    // Copies and clears under the lock, so bridges are called without holding it
                    // and new events go to the next batch.
                    events = new LinkedList(pending);
                    pending.clear();
                }
                JSONArray eventsArray = new JSONArray();
                for (int i = 0; i < events.size(); i++) {
                    eventsArray.put(events.get(i));
                }
                synchronized (EventRegistry.listeners) {
                    for (PageBridge bridge : EventRegistry.listeners) {
                        bridge.onPageEvent(pageId, eventsArray.toString(), 0);
                    }
                }
            }
        };

        public EventBatch(String pageId) {
            this.pageId = pageId;
            this.handler = EventRegistry.mainHandler;
        }

        public void enqueue(JSONObject data) {
            if (data == null) {
                data = new JSONObject();
            }
            synchronized (this) {
                pending.add(data);
            }
            // Example: an event at t flushes at once; events at t+300 and t+600 queue, and the
            // single post made at t+300 sends both at about t+1300.
            long curTime = System.currentTimeMillis();
            // 对于一段连续的事件，保证1秒向客户端发送一次，而不是陷入延迟取消延迟发送的死循环
            if (curTime - lastFlushTime > 1000) {
                flushTask.run();
            } else {
                synchronized (this) {
                    if (!scheduled) {
                        scheduled = true;
                        handler.postDelayed(flushTask, 1000);
                    }
                }
            }
        }
    }

}
