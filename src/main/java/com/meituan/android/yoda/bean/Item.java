package com.meituan.android.yoda.bean;

/**
 * One past place to choose: what it shows and the geohash the answer names it by.
 */
public class Item {
    public String locationDesc;
    public String geohash;
}
