package com.dianping.titans.service;

import java.util.List;

// Response of the bridge access request.
public class NameList {

    /**
     * Taken as sent; nothing checks it against names.size().
     */
    public int count;
    public List<String> names;
}
