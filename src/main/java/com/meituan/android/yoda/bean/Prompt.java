package com.meituan.android.yoda.bean;

/**
 * A screen's page data: the message to show and the masked value to complete, or the past
 * places to choose from.
 */
public class Prompt {
    public String message;
    public String name;
    public String mobile;
    public Geolocation geolocation;
}
