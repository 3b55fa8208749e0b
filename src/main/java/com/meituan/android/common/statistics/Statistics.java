package com.meituan.android.common.statistics;

import android.content.Context;

import com.meituan.android.common.statistics.Interface.AbsEnvironment;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the statistics SDK, an outside service: it keeps the environment, page names and
 * the events it is given here, in memory, and sends nothing.
 */
public class Statistics {
    private static AbsEnvironment environment;
    private static String defaultChannelName;
    private static final Map<String, String> pageNames = new HashMap<>();
    private static final Map<String, String> pageChannels = new HashMap<>();

    /** Events given by the mini-program's log API and the channels, oldest first. */
    public static final List<JSONObject> events = new ArrayList<>();

    /** A channel's events, kept in events as the SDK would send them. */
    public static class Channel {
        private final String name;

        Channel(String name) {
            this.name = name;
        }

        public void writeModelView(String pageInfoKey, String bid, Map<String, Object> values, String cid) {
            write("MV", pageInfoKey, bid, values, cid);
        }

        /** A page shown ("PV") or left ("PD"), with its page name as its cid. */
        public void writePageView(String pageInfoKey, String cid, Map<String, Object> values) {
            write("PV", pageInfoKey, null, values, cid);
        }

        public void writePageDisappear(String pageInfoKey, String cid, Map<String, Object> values) {
            write("PD", pageInfoKey, null, values, cid);
        }

        public void writeModelClick(String pageInfoKey, String bid, Map<String, Object> values, String cid) {
            write("MC", pageInfoKey, bid, values, cid);
        }

        private void write(String nm, String pageInfoKey, String bid, Map<String, Object> values, String cid) {
            JSONObject event = new JSONObject();
            try {
                event.put("channel", name).put("nm", nm).put("val_bid", bid).put("val_cid", cid)
                        .put("page", pageInfoKey).put("val_lab", values == null ? null : new JSONObject(values));
            } catch (org.json.JSONException e) {
                return;
            }
            synchronized (Statistics.class) {
                events.add(event);
            }
        }
    }

    public static Channel getChannel(String name) {
        return new Channel(name);
    }

    public static void initStatistics(Context context, AbsEnvironment env) {
        environment = env;
    }

    public static void setDefaultChannelName(String channelName) {
        defaultChannelName = channelName;
    }

    public static void setDefaultChannelName(String pageInfoKey, String channelName) {
        pageChannels.put(pageInfoKey, channelName);
    }

    public static void resetPageName(String pageInfoKey, String pageName) {
        pageNames.put(pageInfoKey, pageName);
    }

    /**
     * Keeps an event the mini-program logs, and answers with the channel it went to.
     */
    public static synchronized JSONObject mmpToNative(JSONObject param) throws Exception {
        events.add(param);
        JSONObject result = new JSONObject();
        result.put("channel", param.optString("channel", defaultChannelName));
        return result;
    }

    /**
     * Keeps an event a page script logs, given as JSON text, and answers with the channel it went
     * to, as JSON text.
     */
    public static String JsToNative(String data) throws Exception {
        return mmpToNative(new JSONObject(data)).toString();
    }
}
