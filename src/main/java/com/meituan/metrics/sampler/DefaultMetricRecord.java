/*
 * Base for records whose type is "default", with one shared formatter that keeps at most two
 * decimals.
 */
package com.meituan.metrics.sampler;

import com.meituan.metrics.model.MetricRecord;

import java.text.DecimalFormat;

public abstract class DefaultMetricRecord extends MetricRecord {

    protected static final DecimalFormat decimalFormat = new DecimalFormat("#.##");

    @Override
    public String getType () {
        return "default";
    }
}
