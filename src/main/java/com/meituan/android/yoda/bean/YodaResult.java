package com.meituan.android.yoda.bean;

import com.meituan.android.yoda.retrofit.Error;

import java.util.Map;

/**
 * What the server says of a request code: status 1 when it can be verified, and its data (the
 * verification "type" and the "action" it guards, or a screen's page data); else its error.
 */
public class YodaResult {
    public int status;
    public Map<String, Object> data;
    public Error error;
}
