package com.meituan.android.common.statistics.entity;

import java.util.Map;

/**
 * One analytics event as a view describes it.
 */
public class EventInfo {
    public EventName nm;
    public String val_bid;
    public Map<String, Object> val_lab;
}
