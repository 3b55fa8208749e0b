/*
 * Declares what a trackable view exposes for analytics: a tracking string and user info, plus a
 * bid and event info for each event type, click or view, that can be set and read back.
 */
package com.dianping.judas.interfaces;

import com.dianping.widget.view.GAUserInfo;
import com.meituan.android.common.statistics.entity.EventInfo;

/**
 * A view that carries analytics strings for its events.
 */
public interface GAViewTrackable {
    enum EventType {
        CLICK, VIEW
    }

    String getGAString();

    GAUserInfo getGAUserInfo();

    void setBid(String bid, EventType type);

    String getBid(EventType type);

    void setEventInfo(EventInfo eventInfo, EventType type);

    EventInfo getEventInfo(EventType type);
}
