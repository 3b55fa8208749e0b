/*
 * Static helpers for the failover code: building error responses, picking timeouts, deciding
 * whether a request may fail over, debug tracing, and the list of status codes treated as failover
 * codes.
 */
package com.dianping.nvnetwork.failover;

import android.util.Log;

import com.dianping.nvnetwork.NetworkConfig;
import com.dianping.nvnetwork.NetworkMonitor;
import com.dianping.nvnetwork.NetworkResponse;
import com.dianping.nvnetwork.Request;

public class FailoverUtil {

    public static NetworkResponse buildResponse(int error, String msg) {
        return new NetworkResponse.Builder()
                .statusCode(error)
                .error((Object) msg)
                .build();
    }

    /**
     * Falls back to the configured request timeout when request is null or its timeout is 0 or
     * less.
     */
    public static long getFailoverTimeout(Request request) {
        return null != request && request.timeout() > 0
                ? request.timeout()
                : NetworkConfig.getInstance().requestTimeout();
    }

    public static int getConnectTimeout() {
        return NetworkConfig.getInstance().connectTimeout();
    }

    /**
     * Skips failover for a null request, a direct retry, a request with failover disabled, or a
     * POST, PUT or DELETE when write failover is not allowed. Methods are compared
     * case-sensitively, so "post" does not count as a write.
     */
    public static boolean shouldSkipFailover(Request request) {
        if (request == null) {
            return true;
        }

        if (request.isDirectRetry()) {
            return true;
        }

        if (!request.isFailoverEnabled()) {
            return true;
        }

        return !request.isWriteFailoverAllowed() && (request.method().equals("POST") || request.method().equals("PUT") || request.method().equals("DELETE"));
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Logs only in debug mode; each line carries the current thread id and CipReqIdx.
     */
    public static void logTrace(String statName, String prefix, int CipReqIdx) {
        if (!NetworkMonitor.isDebug()) {
            return;
        }
        Log.d(statName, "[tid: " + Thread.currentThread().getId() + ", hash: " + CipReqIdx + "] -> " + prefix);
    }

    /**
     * CipFailoverOnSubscribe keeps an identical private list of these codes.
     */
    public static boolean isFailoverCode(int code){
        switch (code) {
            case -162:
            case -157:
            case -155:
            case -154:
            case -150:
            case -148:
            case -146:
            case -142:
            case -141:
            case -140:
                return true;
        }
        return false;
    }

}
