package com.dianping.dataservice.http.impl;

import android.content.Context;

/**
 * The "http" service: plain HTTP requests, without the archive decoding of the mapi service.
 * Nothing in the app sends through it yet.
 */
public class HttpService {
    public HttpService(Context context) {
    }
}
