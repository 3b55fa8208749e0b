/*
 * The event kinds an EventInfo records in its nm field.
 */
package com.meituan.android.common.statistics.entity;

public enum EventName {
    MGE, MPT, MV, MC
}
