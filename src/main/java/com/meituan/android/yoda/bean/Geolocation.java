package com.meituan.android.yoda.bean;

import java.util.List;

/**
 * The past places screen's page data: how many to pick, the hint, and the places.
 */
public class Geolocation {
    public int selectcnt;
    public String hint;
    public List<Item> items;
}
