/*
 * Collects an event's key-value parameters and an optional page name; putParam returns this, so
 * calls can be chained.
 */
package com.dianping.diting;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of one analytics event.
 */
public class DitingParams {
    private final Map<String, String> params = new HashMap<>();
    private String pageName;

    public DitingParams putParam(String key, String value) {
        // A repeated key replaces its earlier value.
        params.put(key, value);
        return this;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageName() {
        return pageName;
    }

    public Map<String, String> getParams() {
        // The live map is returned, not a copy.
        return params;
    }
}
