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
    /** The payment to find the merchant's order number of: its channel, time, masked number and the refreshes left. */
    public String paytype;
    public String paydate;
    public String payno;
    public int remaincount;
}
