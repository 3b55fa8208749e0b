/*
 * Turns raw device-angle readings into a small set of orientation codes and fans them out to
 * registered listeners. A singleton owns one SensorOrientationListener, which quantizes each
 * reading and posts changes to a main-looper Handler with a 300 ms delay. The Handler calls
 * dispatchOrientation, which notifies the listeners. The sensor is enabled when the first listener
 * is added and disabled when removeListener leaves the set empty.
 */
package com.dianping.videoview.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.dianping.imagemanager.utils.CollectionUtils;
import com.dianping.videoview.manager.VideoViewManager;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class OrientationChangeMonitor {
    private Context context;
    private SensorOrientationListener orientationListener;
    /**
     * Listeners are held weakly, so an entry disappears once its listener is garbage collected,
     * even without removeListener.
     */
    final Set<OrientationChangeListener> listeners = Collections.newSetFromMap(new WeakHashMap());
    private boolean enabled = false;
    private AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Runs on the main looper, so listeners notified through it are called on the main thread; the
     * message's what field carries the orientation code.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            OrientationChangeMonitor.this.dispatchOrientation(msg.what);
        }
    };

    public interface OrientationChangeListener {
        void onOrientationChange(int orientation);
    }

    private class SensorOrientationListener extends OrientationEventListener {
        private Context context;
        private Handler handler;
        /**
         * Last reported code; -1 means nothing has been reported since creation or the last
         * disable.
         */
        private int lastOrientation = -1;

        public SensorOrientationListener(Context context, Handler handler) {
            super(context);
            this.context = context;
            this.handler = handler;
        }

        public void onOrientationChanged(int tempOrientation) {
            int newOrientation = 1;
            try {
                // Follow the sensor only while system auto-rotate is on
                if (Settings.System.getInt(this.context.getContentResolver(), "accelerometer_rotation") != 1) {
                    return;
                }
            } catch (Settings.SettingNotFoundException e) {
                // A missing auto-rotate setting does not block; the reading is processed as if
                // rotation were allowed.
                e.printStackTrace();
            }
            int tempLastOrientation = this.lastOrientation;
            // Readings strictly between 70 and 110 give 8, and those between 250 and 290 give 0.
            // Readings in [0,20) or [340,360) give 1 unless the last code was 5 or 1. Anything
            // else, including negative readings and the gaps between bands, keeps the last code.
            // Example: with last code 8, a reading of 350 gives 1, while a reading of 30 keeps 8.
            if (this.lastOrientation != 8 && tempOrientation > 70 && tempOrientation < 110) {
                newOrientation = 8;
            } else if (this.lastOrientation != 0 && tempOrientation > 250 && tempOrientation < 290) {
                newOrientation = 0;
            } else if (this.lastOrientation == 5 || this.lastOrientation == 1 || (tempOrientation >= 20 || tempOrientation < 0) && (tempOrientation >= 360 || tempOrientation < 340)) {
                newOrientation = tempLastOrientation;
            }
            if (this.lastOrientation != newOrientation) {
                this.lastOrientation = newOrientation;
                // Dropping queued messages means a burst of changes delivers only the final code,
                // 300 ms after it settles.
                this.handler.removeCallbacksAndMessages(null);
                // Deliver after a short delay, replacing any pending change
                this.handler.sendEmptyMessageDelayed(this.lastOrientation, 300);
            }
        }

        public void disable() {
            super.disable();
            // Forgetting the last code makes the first reading after re-enabling count as a
            // change.
            this.lastOrientation = -1;
        }
    }

    private static class OrientationMonitorHolder {
        static final OrientationChangeMonitor instance = new OrientationChangeMonitor();
    }

    public static OrientationChangeMonitor getInstance() {
        return OrientationMonitorHolder.instance;
    }

    private OrientationChangeMonitor() {
        init();
    }

    /**
     * Reads VideoViewManager's appContext once, so it must be set before the first getInstance;
     * the AtomicBoolean makes later calls no-ops.
     */
    public void init() {
        if (!this.initialized.get()) {
            this.context = VideoViewManager.getInstance().appContext;
            this.orientationListener = new SensorOrientationListener(this.context, this.handler);
            this.initialized.set(true);
        }
    }

    /**
     * Null listeners are ignored; the enabled flag makes enable run only on the empty-to-nonempty
     * transition.
     */
    public synchronized void addListener(OrientationChangeListener listener) {
        if (listener != null) {
            this.listeners.add(listener);
            if (!this.enabled) {
                this.enabled = true;
                this.orientationListener.enable();
            }
        }
        VideoLogger.d("OrientationChangeMonitor", "addListener, current size=" + this.listeners.size());
    }

    public synchronized void removeListener(OrientationChangeListener listener) {
        this.listeners.remove(listener);
        // The sensor is turned off only when this removal leaves the set empty.
        if (this.listeners.size() == 0 && this.enabled) {
            this.enabled = false;
            this.orientationListener.disable();
        }
        VideoLogger.d("OrientationChangeMonitor", "removeListener, current size=" + this.listeners.size());
    }

    synchronized void dispatchOrientation(int orientation) {
        for (Iterator iterator = CollectionUtils.copyOf(this.listeners).iterator(); iterator.hasNext();) {
            OrientationChangeListener listener = (OrientationChangeListener) iterator.next();
            listener.onOrientationChange(orientation);
        }
    }
}
