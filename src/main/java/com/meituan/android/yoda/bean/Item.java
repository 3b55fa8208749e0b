package com.meituan.android.yoda.bean;

/**
 * One past place or purchase to choose: what it shows (the place, or the deal's title and image)
 * and what the answer names it by (the geohash, or the deal id).
 */
public class Item {
    public String locationDesc;
    public String geohash;
    public String couponTitle;
    public String imageUrl;
    public String dealid;
}
