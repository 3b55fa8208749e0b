/*
 * Sends one request first through the executor passed as tunnel. It starts the executor passed as
 * cip as a second leg when the connect delay runs out first, or when the first leg throws or
 * returns a failed response. Despite their names, the field failoverExecutor runs the first leg,
 * tracked in failoverState, and primaryExecutor runs the second, tracked in primaryState.
 * CipResultSubscriber and FailoverResultSubscriber store each leg's state and response in shared
 * fields, then call onSuccess or onFailure, which forward one response to the downstream given to
 * a(). The first success wins, and a failure is forwarded only once both legs have failed or
 * timedOut is set. The second leg can be launched from three places, each guarded by a zero
 * failoverStartTime under stateLock, so it starts at most once.
 */
package com.dianping.nvnetwork.failover;

import com.dianping.monitor.MonitorService;
import com.dianping.nvnetwork.NetworkConfig;
import com.dianping.nvnetwork.NetworkMonitor;
import com.dianping.nvnetwork.NetworkResponse;
import com.dianping.nvnetwork.NoopAction;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.TunnelManager;
import com.dianping.nvnetwork.debug.DebugEventCode;
import com.dianping.nvnetwork.debug.DebugEventReporter;
import com.dianping.nvnetwork.executor.RequestExecutor;
import com.dianping.nvnetwork.executor.impl.DefaultExecutorSet;
import com.dianping.nvnetwork.util.Logger;

import e.c_2;
import e.g_2;
import e.h_2;
import e.c.e_2;
import e.h.a_2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

class CipFailoverOnSubscribe implements c_2.a_2<NetworkResponse> {

    private Request request;
    /**
     * Set in a(). Every result callback checks downstream.d() before acting and otherwise calls
     * cancelSubscriptions.
     */
    private g_2<? super NetworkResponse> downstream;
    /**
     * Receives the first leg's results, which come from failoverExecutor despite the name.
     */
    private g_2<NetworkResponse> primarySubscriber;
    /**
     * Receives the second leg's results from primaryExecutor, and stays null until that leg
     * starts.
     */
    private g_2<NetworkResponse> failoverSubscriber;
    private RequestExecutor primaryExecutor;
    private RequestExecutor failoverExecutor;

    /**
     * Guards only the one-time start of the second leg; it is separate from the instance monitor
     * held by onSuccess, onFailure and reportFailure.
     */
    private final Object stateLock = new Object();

    // 状态: 1 请求中, 3 成功, -1 失败
    private int primaryState;
    /**
     * State of the first leg. primaryState belongs to the second leg and stays 0 when that leg
     * never starts, so reportFailure reports nothing for it.
     */
    private int failoverState;
    /**
     * Zero means the second leg has not started. It is set to that leg's launch time under
     * stateLock and later used as that leg's start for the reported duration.
     */
    private volatile long failoverStartTime;
    /**
     * Start of the first leg, used for its reported duration.
     */
    private volatile long startTime;
    /**
     * What onFailure sends. Each failed response and the request timeout overwrite it, so the
     * latest one is sent.
     */
    private NetworkResponse errorResponse;
    /**
     * Second leg's failed response, used for its reported status.
     */
    private NetworkResponse lastResponse;
    /**
     * First leg's failed response, used for its reported status; a thrown error leaves it null, so
     * -170 is reported instead.
     */
    private NetworkResponse failoverResponse;
    private NetworkResponse successResponse;
    /**
     * Result of starting connectTimer; it stays null on the skip-failover path.
     */
    private h_2 delaySubscription;
    private h_2 timeoutSubscription;

    /**
     * Set only inside reportFailure, which both onSuccess and onFailure call after emitting, so
     * any later result is dropped.
     */
    private boolean finished = false;
    /**
     * Makes onFailure emit without waiting for the other leg. It is set by the request timeout and
     * by first-leg failures that must not fail over.
     */
    private boolean timedOut;

    /**
     * As a field initializer, this reads the connect timeout when the object is built, not when
     * a() runs. Its callback starts the second leg unless another path already has; a() starts it
     * only when failover is not skipped.
     */
    private c_2<Object> connectTimer = c_2.a(getConnectTimeout(), TimeUnit.MILLISECONDS).c(new e_2<Long, Object>() {
        @Override
        public Object a(Long tick) {
            synchronized (stateLock) {
                // The zero check and the write of failoverStartTime happen under one lock, so this
                // path and the two in CipResultSubscriber cannot both launch the second leg.
                if (failoverStartTime == 0) {
                    failoverStartTime = now();
                    primaryState = 1;
                    failoverSubscriber = new FailoverResultSubscriber();
                    primaryExecutor.exec(request).b(DefaultExecutorSet.scheduler).b(failoverSubscriber);
                    DebugEventReporter.report(DebugEventCode.NV_DEBUG_EVENT_CODE_SHARK_CIP_REQUEST_FAILOVER_COUNT_ADD);
                }
            }
            return 0;
        }
    }).a(a_2.a());

    private int getConnectTimeout() {
        return NetworkConfig.getInstance().connectTimeout();
    }

    //一些固定值
    private NetworkResponse innerErrorResponse;


    //构造方法
    CipFailoverOnSubscribe(Request request,
                           RequestExecutor cip,
                           RequestExecutor tunnel) {
        this.request = request;
        this.primaryExecutor = cip;
        this.failoverExecutor = tunnel;
        // Fixed reply that a() substitutes for a thrown error of the first leg on the
        // skip-failover path.
        innerErrorResponse = new NetworkResponse.Builder()
                .statusCode(-170)
                .error((Object) "inner error 01").build();
    }

    private long now() {
        return System.currentTimeMillis();
    }

    /**
     * Any of the four may still be null, for example failoverSubscriber before the second leg
     * starts, or delaySubscription on the skip path.
     */
    private void cancelSubscriptions() {
        if (primarySubscriber != null && !primarySubscriber.d()) {
            primarySubscriber.c();
        }

        if (failoverSubscriber != null && !failoverSubscriber.d()) {
            failoverSubscriber.c();
        }

        if (delaySubscription != null && !delaySubscription.d()) {
            delaySubscription.c();
        }
        if (timeoutSubscription != null && !timeoutSubscription.d()) {
            timeoutSubscription.c();
        }
    }

    /**
     * Synchronized together with the finished flag, so two legs succeeding at once emit one
     * response: the second caller finds finished already set by reportFailure.
     */
    private synchronized void onSuccess(g_2<? super NetworkResponse> subscriber) {
        if (!finished) {

            if (successResponse.source != 5) {
                successResponse.source = 2;
            }

            subscriber.a(successResponse);
            subscriber.o_();
            cancelSubscriptions();
            // Despite its name, reportFailure also marks completion and reports both legs after a
            // success.
            reportFailure(null);
            DebugEventReporter.report(DebugEventCode.NV_DEBUG_EVENT_CODE_SHARK_CIP_REQUEST_SUCCEEDED_COUNT_ADD);
        }
    }


    /**
     * Example: the first leg fails, so failoverState becomes -1 and the second leg starts with
     * primaryState 1. Nothing is emitted until the second leg also ends at -1 or timedOut is set.
     */
    private synchronized void onFailure(g_2<? super NetworkResponse> subscriber, Throwable e) {
        if (!finished) {

            if (timedOut || primaryState == -1 && failoverState == -1) {

                // Null when the legs only threw errors and no failed response or timeout was
                // stored.
                if (errorResponse == null) {
                    errorResponse = new NetworkResponse.Builder().statusCode(-170).error((Object) "Fail").build();
                }
                errorResponse.source = 2;


                subscriber.a(errorResponse);
                subscriber.o_();
                cancelSubscriptions();
                reportFailure(e);
                DebugEventReporter.report(DebugEventCode.NV_DEBUG_EVENT_CODE_SHARK_CIP_REQUEST_FAILED_COUNT_ADD);

            }
        }
    }

    /**
     * Runs once, because finished flips here, and it is reached after the first emission. Label 1
     * with startTime covers the first leg, and label 0 with failoverStartTime covers the second. A
     * leg still at state 1 is reported with -171, and a leg at 0 is not reported.
     */
    private synchronized void reportFailure(Throwable e) {
        if (finished) {
            return;
        } else {
            finished = true;
        }

        //report the final state of each subscriber
        if (failoverState == 1) {
            reportFailoverEvent(1, startTime, -171, "", e);
        } else if (failoverState == 3) {
            reportFailoverEvent(1, startTime, successResponse != null ? successResponse.statusCode() : 0, "", e);
        } else if (failoverState == -1) {
            reportFailoverEvent(1, startTime, failoverResponse != null ? failoverResponse.statusCode() : -170, "", e);
        }

        if (primaryState == 1) {
            reportFailoverEvent(0, failoverStartTime, -171, "", e);
        } else if (primaryState == 3) {
            reportFailoverEvent(0, failoverStartTime, successResponse != null ? successResponse.statusCode() : 0, "", e);
        } else if (primaryState == -1) {
            reportFailoverEvent(0, failoverStartTime, lastResponse != null ? lastResponse.statusCode() : -170, "", e);
        }
    }

    /**
     * Order matters here. The refused check returns before any timer or executor starts, and the
     * request timeout is started before the first leg runs.
     */
    @Override
    public void a(g_2<? super NetworkResponse> subscriber) {
        downstream = subscriber;

        if (downstream.d()) {
            return;
        }

        // A refused request is answered at once and counted with the monitor directly. finished
        // stays unset and reportFailoverEvent is not called.
        if (request.isRefused()) {
            errorResponse = new NetworkResponse.Builder().statusCode(-389).error((Object) "Refused").build();
            errorResponse.source = 2;
            subscriber.a(errorResponse);
            subscriber.o_();
            cancelSubscriptions();
            NetworkMonitor.getMonitor().pv4(0,
                    NetworkMonitor.getMonitor().getCommand(request.url()),
                    0,
                    2,
                    -389,
                    0, 0, 0, "", "url refused", 1);
            return;
        }

        // Request timeout: stores a -172 response and sets timedOut, so onFailure emits even while
        // a leg is still running.
        timeoutSubscription = c_2.a(getRequestTimeout(), TimeUnit.MILLISECONDS).c(new e_2<Long, Object>() {

            @Override
            public Object a(Long tick) {
                errorResponse = new NetworkResponse.Builder().statusCode(-172).error((Object) "cip tunnel timeout.").build();
                timedOut = true;
                if (request != null) {
                    TunnelManager.get(request.reqId()).onError(-172);
                }
                onFailure(downstream, null);
                return 0;
            }
        }).b(new NoopAction());

        // Skip path: CipResultSubscriber gets failoverAllowed false, connectTimer is not started,
        // and a thrown first-leg error is mapped to innerErrorResponse.
        if (FailoverUtil.shouldSkipFailover(request)) {
            primarySubscriber = new CipResultSubscriber(false, request.isDirectRetry());
            startTime = now();
            failoverState = 1;

            //设置一个兜底的
            failoverExecutor.exec(request).d(new e_2<Throwable, NetworkResponse>() {

                @Override
                public NetworkResponse a(Throwable e) {
                    return innerErrorResponse;
                }
            }).b(primarySubscriber);
        } else {
            primarySubscriber = new CipResultSubscriber();
            startTime = now();
            failoverState = 1;

            // Arms the second leg to start from connectTimer's callback unless a first-leg result
            // cancels this or starts that leg earlier.
            delaySubscription = connectTimer.b(new NoopAction());

            failoverExecutor.exec(request).b(primarySubscriber);
        }
    }

    private int getRequestTimeout() {
        // Example: a request timeout of 0 or less falls back to the configured request timeout.
        return request.timeout() > 0 ? request.timeout() : NetworkConfig.getInstance().requestTimeout();
    }

    /**
     * Renders the full stack trace for the log and the monitor message; the writer is closed even
     * if printing throws.
     */
    private static String stackTraceOf(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try {
            throwable.printStackTrace(pw);
            return sw.toString();
        } finally {
            pw.close();
        }
    }

    /**
     * Reports a leg only when failover monitoring is on and the request's command is in the
     * configured list. If the start time is not before now, for example a leg started in the same
     * millisecond, the report is skipped. Duration is truncated to int, and any Exception is
     * printed and kept from the caller.
     */
    public synchronized void reportFailoverEvent(int primaryOrFailOver, long startTime, int statusCode, String msg, Throwable e) {
        if (NetworkConfig.getInstance().isFailoverMonitorEnabled()) {
            try {
                String url = NetworkMonitor.getMonitor().getCommand(request.url());
                if (NetworkConfig.getInstance().failoverMonitorCommands().contains(url)) {
                    MonitorService monitor = NetworkMonitor.getMonitor();
                    if (monitor != null) {
                        long now = now();
                        if (now > startTime) {
                            int duration = (int) (now - startTime);
                            String errorMsg = "";
                            if (e != null) {
                                String stackTrace = stackTraceOf(e);
                                Logger.error(stackTrace);
                                errorMsg = "exception:" + e.getClass() + ",errorMessage:" + URLEncoder.encode(stackTrace) + " , url: " + request.url();
                            }

                            monitor.pv4(0,
                                    "failover://" + url,
                                    0,
                                    primaryOrFailOver,
                                    statusCode,
                                    0, 0,
                                    duration,
                                    msg,
                                    errorMsg
                            );
                        }
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }


    /**
     * Same list as FailoverUtil.isFailoverCode. It is evaluated only when directRetry is false and
     * failoverAllowed is false.
     */
    private boolean isFailoverCode(int code) {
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

    /**
     * Handles the first leg, from failoverExecutor. The two-argument form comes from the skip path
     * in a(), and the no-argument form allows failover.
     */
    private class CipResultSubscriber extends g_2<NetworkResponse> {

        private boolean failoverAllowed = true;
        private boolean directRetry = false;

        public CipResultSubscriber(){
        }

        public CipResultSubscriber(boolean failoverAllowed, boolean directRetry) {
            this.failoverAllowed = failoverAllowed;
            this.directRetry = directRetry;
        }

        @Override
        public void o_() {
        }

        /**
         * With failover allowed, this marks the first leg failed and starts the second leg if
         * needed. onFailure then emits only if the second leg has already failed. Without
         * failover, timedOut is set so the error is emitted at once.
         */
        @Override
        public void a(Throwable e) {
            if (!downstream.d()) {
                if (failoverAllowed) {
                    failoverState = -1;
                    synchronized (stateLock) {
                        if (failoverStartTime == 0) {
                            if (delaySubscription != null
                                    && !delaySubscription.d()) {
                                delaySubscription.c();
                            }
                            failoverStartTime = now();
                            primaryState = 1;
                            failoverSubscriber = new FailoverResultSubscriber();
                            primaryExecutor.exec(request).b(DefaultExecutorSet.scheduler).b(failoverSubscriber);
                            DebugEventReporter.report(DebugEventCode.NV_DEBUG_EVENT_CODE_SHARK_CIP_REQUEST_FAILOVER_COUNT_ADD);
                        }
                    }

                    onFailure(downstream, e);
                } else {
                    timedOut = true;
                    onFailure(downstream, e);
                }
            } else {
                cancelSubscriptions();
            }
        }

        @Override
        public void a(NetworkResponse response) {
            if (!downstream.d()) {
                // A 9999 status is not treated as final. It only stops the pending connect delay
                // when the second leg has not started, and it changes no state and emits nothing.
                if (response.statusCode() == 9999) {
                    synchronized (stateLock) {
                        if (failoverStartTime == 0) {
                            if (delaySubscription != null
                                    && !delaySubscription.d()) {
                                delaySubscription.c();
                            }
                        }
                    }
                } else {
                    TunnelManager.get(request.reqId()).onCipFinished();
                    if (response.isSuccess()) {
                        failoverState = 3;
                        successResponse = response;
                        onSuccess(downstream);
                    } else {
                        // && binds tighter than ||, so this reads directRetry or (no failover and
                        // a status outside isFailoverCode). Example: on the skip path, with
                        // directRetry false and a status from that list, the else branch still
                        // starts the second leg. With failover allowed, any failed status fails
                        // over unless directRetry is set.
                        if (directRetry || !failoverAllowed && !isFailoverCode(response.statusCode())) {
                            failoverState = -1;
                            errorResponse = response;
                            failoverResponse = response;
                            // Forces onFailure to emit this response now instead of waiting for
                            // the other leg.
                            timedOut = true;
                            onFailure(downstream, null);
                        } else {
                            errorResponse = response;
                            failoverResponse = response;
                            failoverState = -1;

                            synchronized (stateLock) {
                                if (failoverStartTime == 0) {
                                    if (delaySubscription != null
                                            && !delaySubscription.d()) {
                                        delaySubscription.c();
                                    }
                                    failoverStartTime = now();
                                    primaryState = 1;
                                    failoverSubscriber = new FailoverResultSubscriber();
                                    primaryExecutor.exec(request).b(DefaultExecutorSet.scheduler).b(failoverSubscriber);
                                    DebugEventReporter.report(DebugEventCode.NV_DEBUG_EVENT_CODE_SHARK_CIP_REQUEST_FAILOVER_COUNT_ADD);
                                }
                            }

                            onFailure(downstream, null);
                        }
                    }
                }
            } else {
                cancelSubscriptions();
            }
        }
    }

    /**
     * Handles the second leg, from primaryExecutor run on DefaultExecutorSet.scheduler. It records
     * primaryState, plus lastResponse for a failed response.
     */
    private class FailoverResultSubscriber extends g_2<NetworkResponse> {

        @Override
        public void o_() {
        }

        @Override
        public void a(Throwable e) {
            if (!downstream.d()) {
                primaryState = -1;
                onFailure(downstream, e);
            } else {
                cancelSubscriptions();
            }
            // Runs on both branches, unlike the response callback, which notifies TunnelManager
            // only while the downstream is active.
            TunnelManager.get(request.reqId()).onFailoverFinished();
        }

        @Override
        public void a(NetworkResponse response) {
            if (!downstream.d()) {
                TunnelManager.get(request.reqId()).onFailoverFinished();
                if (response.isSuccess()) {
                    primaryState = 3;
                    successResponse = response;
                    onSuccess(downstream);
                } else {
                    errorResponse = response;
                    lastResponse = response;
                    // onFailure emits this only if the first leg is also at -1 or timedOut is set;
                    // otherwise the first leg's later result decides.
                    primaryState = -1;
                    onFailure(downstream, null);
                }
            } else {
                cancelSubscriptions();
            }
        }
    }

}
