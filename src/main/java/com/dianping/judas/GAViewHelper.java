/*
 * Keeps one view's analytics word, its GAUserInfo, and a bid and EventInfo for each event type.
 * The setGAString overloads that take a title or an index write into the held GAUserInfo object,
 * while the GAUserInfo overload replaces it.
 */
package com.dianping.judas;

import android.view.View;

import com.dianping.judas.interfaces.GAViewTrackable;
import com.dianping.widget.view.GAUserInfo;
import com.meituan.android.common.statistics.entity.EventInfo;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the analytics strings of one view.
 */
public class GAViewHelper {
    private GAUserInfo userInfo;
    private String gaString;
    /**
     * These EnumMaps hold at most one bid and one EventInfo per event type; a later set replaces
     * the earlier one, and a get with none set returns null.
     */
    private final Map<GAViewTrackable.EventType, String> bids = new EnumMap<>(GAViewTrackable.EventType.class);
    private final Map<GAViewTrackable.EventType, EventInfo> eventInfos = new EnumMap<>(GAViewTrackable.EventType.class);

    public GAViewHelper(View view, GAUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setGAString(String word) {
        gaString = word;
    }

    /**
     * nodeName is the title the events carry.
     */
    public void setGAString(String word, String nodeName) {
        gaString = word;
        // The title is written into the shared GAUserInfo object, so anyone holding it sees the
        // change; a null userInfo throws here.
        userInfo.title = nodeName;
    }

    public void setGAString(String word, String nodeName, int index) {
        setGAString(word, nodeName);
        userInfo.index = index;
    }

    public void setGAString(String word, GAUserInfo info) {
        gaString = word;
        userInfo = info;
    }

    public String getGAString() {
        return gaString;
    }

    public GAUserInfo getGAUserInfo() {
        return userInfo;
    }

    public void setBid(String bid, GAViewTrackable.EventType type) {
        bids.put(type, bid);
    }

    public String getBid(GAViewTrackable.EventType type) {
        return bids.get(type);
    }

    public void setEventInfo(EventInfo eventInfo, GAViewTrackable.EventType type) {
        eventInfos.put(type, eventInfo);
    }

    public EventInfo getEventInfo(GAViewTrackable.EventType type) {
        return eventInfos.get(type);
    }
}
