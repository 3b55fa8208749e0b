package com.meituan.android.yoda.bean;

import java.util.Map;

/**
 * What the server says of a request code: status 1 when it can be verified, and its data (the
 * verification "type" and the "action" it guards).
 */
public class YodaResult {
    public int status;
    public Map<String, Object> data;
}
