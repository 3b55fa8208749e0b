package com.dianping.nvtunnelkit.tunnel;

import com.dianping.nvtunnelkit.connection.Message2;

import java.util.concurrent.atomic.AtomicBoolean;

public class RequestSession {

    AtomicBoolean completed;
    public OutgoingRequest request;
    public TunnelResponse response;
    public String id;

    public long startTime;
    public long endTime;

    public TunnelConnection connection;

    public int length;
    public String score;

    Message2 message;

    /**
     * Without a request, the timeout falls back to 25000. Otherwise the request's timeout is used
     * as the delay SessionManager schedules.
     */
    public long getTimeout() {
        return request == null ? 25000L : request.timeout;
    }

    public RequestSession() {
        this.completed = new AtomicBoolean(false);
    }
}
