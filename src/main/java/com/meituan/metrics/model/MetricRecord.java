/*
 * Abstract base for a metric record: the constructor stamps the creation time in milliseconds and
 * version 1. Subclasses supply the value, type and label, and write their own fields through
 * fillJson. toJson and toString both build on fillJson.
 */
package com.meituan.metrics.model;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 性能数据的基本类
 */

public abstract class MetricRecord {

    //名称
    public String label;
    //上报时间戳
    public long timestamp;

    //版本
    public int version;
    //存放数据的map
    public Map<String, Object> extras;

    public MetricRecord() {
        this.timestamp = System.currentTimeMillis();
        this.version = 1;
    }

    //返回数值
    public abstract double getValue();

    //返回类型
    public abstract String getType();

    public abstract String getLabel();

    //填充Json数据
    protected abstract void fillJson(JSONObject json) throws JSONException;

    public final JSONObject toJson () {
        JSONObject json = new JSONObject();
        try {
            fillJson(json);
        } catch (JSONException e) {
            // The error is only printed, so the caller still gets the object with whatever fields
            // were written before the exception.
            e.printStackTrace();
        }
        return json;
    }

    public String toString() {
        return this.toJson().toString();
    }

    public boolean isReportable() {
        return true;
    }
}
