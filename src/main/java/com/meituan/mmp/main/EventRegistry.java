/*
 * Process-wide static state for event delivery: the PageBridge listeners that EventDispatcher
 * flushes to, a main-looper handler it posts delayed flushes on, and a dispatcher map. Register
 * and unregister lock the list, which flushes also lock while iterating.
 */
package com.meituan.mmp.main;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

import com.meituan.mmp.lib.bridge.PageBridge;

public class EventRegistry {
    // 事件管理
    final static ArrayList<PageBridge> listeners = new ArrayList<PageBridge>();
    final static Handler mainHandler = new Handler(Looper.getMainLooper());
    final static HashMap<String, ICustomEventDispatch> dispatchers = new HashMap<String, ICustomEventDispatch>();

    public static void register(PageBridge pageBridge) {
        synchronized(listeners) {
            listeners.add(pageBridge);
        }
    }

    public static void unregister(PageBridge pageBridge) {
        synchronized(listeners) {
            listeners.remove(pageBridge);
        }
    }
}
