/*
 * Singleton for debug output. Its enabled flag gates listener registration, reason removal and log
 * forwarding, and it defines the public tag constants for debug categories. log passes the message
 * to Logger, then writes a timestamped line to each LogSink whose accepts returns true for the
 * tag. Listeners are held through WeakReference, so registering one does not keep it alive. Only
 * removeReason synchronizes on the instance; addListener and log iterate their lists without a
 * lock.
 */
package com.dianping.nvtunnelkit.debug;

import com.dianping.nvtunnelkit.log.Logger;
import com.dianping.nvtunnelkit.log.TunnelTags;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DebugManager {

    private static final String TAG = TunnelTags.tagOf("DebugManager");

    /**
     * Public category tags, built with TunnelTags.tagOf like the private TAG.
     */
    public final static String HEART_TAG = TunnelTags.tagOf("Heart");
    public final static String SECURE_KEY_TAG = TunnelTags.tagOf("SecureKey");
    public final static String RACING_TAG = TunnelTags.tagOf("Racing");
    public final static String SMART_ROUTING_TAG = TunnelTags.tagOf("SmartRouting");
    public final static String CONNECTION_TIMEOUT_TAG = TunnelTags.tagOf("ConnectionTimeout");
    public final static String CONNECTION_ACK_TIMEOUT_TAG = TunnelTags.tagOf("ConnectionAckTimeout");
    public final static String CONNECTION_RECONNECT_TAG = TunnelTags.tagOf("ConnectionReconnect");


    private final static DebugManager INSTANCE = new DebugManager();

    private DebugManager() {
    }

    public static DebugManager getInstance() {
        return INSTANCE;
    }

    private boolean enabled;
    private boolean verbose;
    /**
     * Formats month-day and time down to milliseconds, with no year.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
    private String prefix = "";
    private String suffix = "";
    private String lastMessage = "";

    private final List<WeakReference<DebugListener>> listeners = new ArrayList<WeakReference<DebugListener>>();
    private final List<StatusHolder> reasonHolders= new ArrayList<StatusHolder>();
    private final List<LogSink> sinks = new ArrayList<LogSink>();

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * A listener is recorded only while debugging is enabled; otherwise the call does nothing.
     */
    public void addListener(DebugListener listener) {
        if (enabled) {
            listeners.add(new WeakReference<DebugListener>(listener));
        }
    }


    /**
     * Removes at most the first holder whose reason is the same enum constant. Returns false when
     * disabled or when no holder matches.
     */
    public boolean removeReason(StatusHolder.ReconnectReason dp) {
        if(!enabled){
            return false;
        }
        synchronized (DebugManager.this){
            Iterator<StatusHolder> itr = reasonHolders.iterator();
            while (itr.hasNext()) {
                StatusHolder holder = itr.next();
                if (holder.getReason() == dp) {
                    itr.remove();
                    return true;
                }
            }
            return false;
        }
    }


    public void log(String tag, String msg) {
        if (!enabled) {
            return;
        }
        Logger.log(tag, msg);
        Iterator<LogSink> itr = sinks.iterator();
        while (itr.hasNext()) {
            LogSink sink = itr.next();
            if (sink.accepts(tag)) {
                // The written line is the timestamp, a space and the message; the tag is only used
                // by accepts.
                sink.write(dateFormat.format(new Date(System.currentTimeMillis())) + " " + msg);
            }
        }
    }

    public boolean isVerbose() {
        return verbose;
    }

    /**
     * Receiver for debug lines: accepts filters by tag, and write gets the formatted line.
     */
    public interface LogSink {
        boolean accepts(String tag);

        void write(String message);
    }
}
