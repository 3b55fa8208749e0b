/*
 * Adds default headers to each HttpClient request: the dpid header when DpIdManager has one, and
 * userid "0", each only if it is not already set.
 */
package com.dianping.lite.city.location;

import com.dianping.lite.service.DpIdManager;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * HttpClient 拦截器
 */
public class HeaderInterceptor implements HttpRequestInterceptor {

    @Override
    public void process(HttpRequest httpRequest, HttpContext context) {
        //未带 dpid 请求头时补上
        if (DpIdManager.getInstance().getDpid() != null) {
            // addHeader appends rather than replaces, so this check keeps a value the caller set.
            if (!httpRequest.containsHeader("pragma-dpid")) {
                httpRequest.addHeader("pragma-dpid", DpIdManager.getInstance().getDpid());
            }
        }
        //未带 userid 请求头时默认传0
        if (!httpRequest.containsHeader("userid")) {
            httpRequest.addHeader("userid", "0");
        }
    }
}
