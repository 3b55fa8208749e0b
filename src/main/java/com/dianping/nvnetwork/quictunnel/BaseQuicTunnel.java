/*
 * Sends tunnel requests over one shared QUIC connection and tracks each request until a response,
 * a timeout, a cancel or a connection failure ends it. sendRequest registers a request in tunnels
 * by id and posts it. The request's first run puts it on the bounded sendQueue and starts the
 * single send thread, which creates the connection if needed, waits for it to become writable,
 * sends, and arms an ack timeout. completeRequest, the timeout run and failAllRequests set a
 * response and call removeRequest, which clears the map entry, the queue entry and the callbacks,
 * then hands the request to onRequestDropped. Subclasses supply request creation and the
 * postDelayed/removeCallbacks scheduler that drives every delayed step.
 */
package com.dianping.nvnetwork.quictunnel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.networklog.NetworkDebugLog;
import com.dianping.networklog.NetworkLog;
import com.dianping.nvlbservice.LbService;
import com.dianping.nvlbservice.LbServiceFactory;
import com.dianping.nvlbservice.LbServiceType;
import com.dianping.nvnetwork.NetworkConfig;
import com.dianping.nvnetwork.NetworkMonitor;
import com.dianping.nvnetwork.TunnelManager;
import com.dianping.nvnetwork.address.AddressUtils;
import com.dianping.nvnetwork.tunnel.TunnelResponse;
import com.dianping.nvnetwork.tunnel.TunnelUtils;
import com.dianping.nvnetwork.util.Logger;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class BaseQuicTunnel implements NetworkConfig.NetworkStateListener {
    private final LbService lbService;
    /**
     * Parsed from the load balancer's QUIC address; only the first entry is used, and only when it
     * is an InetSocketAddress.
     */
    private final List<SocketAddress> serverAddresses;
    private int idleTimeout = -10000;  // -10s
    /**
     * Live requests keyed by info.id; a request counts as finished once it leaves this map, so
     * later steps compare tunnels.get(id) with the request itself before acting on it.
     */
    final ConcurrentHashMap<String, TunnelRequest> tunnels = new ConcurrentHashMap<String, TunnelRequest>();
    private final Object connectionLock = new Object();
    /**
     * Holds at most 30 pending sends; BlockingQueue.add throws when the queue is full, and
     * TunnelRequest.run turns that into a -155 response.
     */
    protected final BlockingQueue<TunnelRequest> sendQueue = new LinkedBlockingQueue<TunnelRequest>(30);
    /**
     * Defaults used when the load balancer gives no usable address; the constructor overwrites
     * them otherwise.
     */
    private String serverHost ="203.0.113.10";
    private int serverPort =443;
    /**
     * Created lazily by createConnection and set back to null on soft close, on a send error, in
     * failAllRequests and in resetConnection, so the next send builds a new one.
     */
    private QuicTunnelConnection connection;
    private Context context;
    // 当前连接和计划关闭连接的任务
    private Runnable softCloseTask;
    // 统一把消息放到队列里，由一个线程来发送，不用关心accept、connection等同步问题
    private Thread sendThread;


    /**
     * Registering as a network listener here means onNetworkChanged can fire as soon as
     * construction ends.
     */
    public BaseQuicTunnel(Context context) {
        this.context = context;
        NetworkConfig.instance().addNetworkStateListener(this);
        lbService = LbServiceFactory.getInstance();
        this.serverAddresses = AddressUtils.parse(lbService.getAddress(LbServiceType.QUIC));
        InetSocketAddress address = getServerAddress();
        if (address != null) {
            try {
                // InetAddress.getHostAddress() gives the literal IP without a lookup.
                serverHost =address.getAddress().getHostAddress();
                serverPort =address.getPort();
                NetworkLog.log("quic server ip " +serverHost + " port " +serverPort, 4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the list is null or empty, or when its first entry is not an
     * InetSocketAddress; later entries are never tried.
     */
    public InetSocketAddress getServerAddress() {
        if (serverAddresses != null && serverAddresses.size() > 0) {
            SocketAddress address = serverAddresses.get(0);
            if (address instanceof InetSocketAddress) {
                return (InetSocketAddress) address;
            }
        }
        return null;
    }

    public void logError(String mess) {
        Log.e("quicTunnel", mess);
    }

    // 请求超时，或者主动取消时，会设置response并提前移除该请求
    public class TunnelRequest implements Runnable {
        com.dianping.nvnetwork.tunnel.TunnelRequest info;
        TunnelResponse response;
        QuicTunnelConnection connection;
        /**
         * Milliseconds; zero or less disables the request timeout. A startTime of 0 marks a
         * request that has not been queued yet.
         */
        long timeout;
        long startTime;
        Runnable timeoutTask;

        /**
         * Created once, so later postDelayed and removeCallbacks calls refer to the same Runnable.
         * Each firing counts an unacknowledged send on its connection. Reaching ackTimeoutLimit
         * reports ack_timeout and resets the count.
         */
        Runnable getTimeoutTask() {
            if (timeoutTask == null) {
                timeoutTask = new Runnable() {
                    @Override
                    public void run() {
                        if(connection != null) {
                            Logger.debug("ack timeout"+connection.incrementRequestCount());
                            // Example: with an ackTimeoutLimit of 3, the third ack timeout on the
                            // same connection without a reset reports ack_timeout and sets the
                            // count back to zero.
                            if(connection.getRequestCount() >= NetworkConfig.instance().ackTimeoutLimit()) {
                                if (NetworkMonitor.service() != null) {
                                    try {
                                        NetworkMonitor.service().pv3(0, "ack_timeout", NetworkMonitor.networkInfo().type(), 5, TunnelUtils.ipCode(serverHost), 0, 0, 200, serverHost, 100);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                connection.resetRequestCount();
                            }
                        }

                    }
                };
            }

            return timeoutTask;
        }

        @Override
        public void run() {
            // The same Runnable serves two purposes: sendRequest posts it with delay 0 to queue
            // it, and the postDelayed below re-posts it to check the timeout, so startTime tells
            // the two runs apart.
            if (startTime == 0) { // send
                startTime = nowMillis();
                // The timeout is armed before queueing, so time spent waiting in sendQueue counts
                // toward it.
                if(timeout >0)
                    postDelayed(this, timeout);
                try {
                    // Fails when 30 requests are already waiting; the request is then answered
                    // with -155 and removed without being sent.
                    sendQueue.add(this);
                }catch (Exception e){
                    logError("encrypt > sendqueue beyond limit");
                    TunnelResponse resp = new TunnelResponse();
                    resp.id = this.info.id;
                    resp.statusCode = -155;
                    response = resp;
                    removeRequest(this);
                    return;
                }

                // Starts the send thread lazily, on the outer instance's lock; SendThread clears
                // sendThread under the same lock when it is interrupted, so the next request
                // starts a new thread.
                synchronized (BaseQuicTunnel.this) {
                    if (sendThread == null) {
                        sendThread = new SendThread();
                        sendThread.start();
                    }
                }
            } else if (timeout > 0 && response == null) { // timeout
                // Skips requests that were already completed, cancelled or replaced under the same
                // id.
                if (tunnels.get(info.id) == this) {
                    // The +1 absorbs millisecond rounding in the delayed run. Example: timeout
                    // 5000, start 1000, run at 5999 gives 5999-1000+1 = 5000, which is at least
                    // 5000, so the request times out with -151.
                    if (nowMillis() - startTime + 1 >= timeout) {
                        TunnelResponse resp = new TunnelResponse();
                        resp.id = info.id;
                        resp.statusCode = -151;
                        response = resp;
                        removeRequest(this);
                    }
                }
            }
        }
    }

    public TunnelRequest getTunnel(String id) {
        return tunnels.get(id);
    }

    /**
     * Assigns an id when the caller left it null, and puts the request into tunnels before posting
     * it so that a fast response or timeout can find it.
     */
    public void sendRequest(com.dianping.nvnetwork.tunnel.TunnelRequest info, int timeout, Object context) {
        if (info.id == null) {
            info.id = TunnelUtils.newRequestId();
        }

        TunnelRequest tunnel = createRequest(info, context);
        tunnel.timeout = timeout;
        synchronized (tunnels) {
            tunnels.put(info.id, tunnel);
        }
        postDelayed(tunnel, 0);
    }

    public int getSoftCloseDelay() {
        return NetworkConfig.instance().softCloseDelay();
    }

    public abstract TunnelRequest createRequest(com.dianping.nvnetwork.tunnel.TunnelRequest info, Object context);

    /**
     * Unlike removeRequest, this sets no response and does not call onRequestDropped; a cancelled
     * request simply disappears.
     */
    public void cancelRequest(String id) {
        TunnelRequest tunnel = tunnels.remove(id);
        if (tunnel != null) {
            this.sendQueue.remove(tunnel);
            removeCallbacks(tunnel);
            if (tunnel.timeoutTask != null) {
                removeCallbacks(tunnel.timeoutTask);
            }
        }
    }

    public void resetConnection() {
        connection = null;
    }
    public void connect() {
        createConnection();
    }

    /**
     * Monotonic milliseconds from nanoTime, so values are only meaningful as differences
     * (startTime, lastSendTime) and not as wall-clock time.
     */
    long nowMillis() {
        return System.nanoTime() / 1000000L;
    }

    /**
     * Common exit for finished requests. Every caller sets tunnel.response first, then the request
     * is removed from the map and the queue, its timeout and ack-timeout callbacks are cancelled,
     * and it is passed to onRequestDropped.
     */
    private void removeRequest(TunnelRequest tunnel) {
        tunnels.remove(tunnel.info.id);
        this.sendQueue.remove(tunnel);
        removeCallbacks(tunnel);
        if (tunnel.timeoutTask != null) {
            removeCallbacks(tunnel.timeoutTask);
        }
        onRequestDropped(tunnel);
    }

    private void createConnection() {
        InetSocketAddress serverAddress =new InetSocketAddress(serverHost,serverPort);
        // Under connectionLock, concurrent callers create and connect at most one connection; when
        // one already exists this only logs.
        synchronized (connectionLock) {
            if (connection == null) {
                connection = new QuicTunnelConnection(serverAddress, this, context);
                connection.connect(serverHost,serverPort);
            }
            logError("quic conn thread "+Thread.currentThread().getName());
        }
    }

    /**
     * 当网络连接状态改变的时候重置连接
     */
    @Override
    public void onNetworkChanged(boolean reachable) {
        if (reachable) { // add soft close
            scheduleSoftClose();
        } else {
            // When the network is lost, a pending soft close is cancelled and a connection is made
            // to exist.
            if (softCloseTask != null) {
                removeCallbacks(softCloseTask);
            }
            createConnection();
        }
    }

    private void scheduleSoftClose() {
        // Each call replaces softCloseTask, so only the latest scheduled close can be cancelled
        // through onNetworkChanged.
        softCloseTask = new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (connectionLock) {
                        if (connection != null) {
                            logError("softclose quicconnection");
                            NetworkDebugLog.log("softclose : "+connection.toString());
                            connection.closeConnection();
                            connection = null;
                        }
                    }
                }catch (Exception e){
                    logError("softclose quic conn error ");
                    NetworkDebugLog.log("softclose quic conn error ");
                }

            }
        };
        postDelayed(softCloseTask, getSoftCloseDelay());
    }

    /**
     * Every delayed step (queueing, request timeouts, ack timeouts, soft close) runs through this
     * pair, so subclasses decide on which thread those steps run.
     */
    public abstract void removeCallbacks(Runnable r);

    public abstract void postDelayed(Runnable r, long delayMillis);

    public void onClose() {
    }

    /**
     * Responses whose id is no longer in tunnels are ignored, so a late reply after a timeout or
     * cancel has no effect.
     */
    void completeRequest(TunnelResponse response) {
        TunnelRequest tunnel = tunnels.get(response.id);
        if (tunnel != null) {
            tunnel.response = response;
            removeRequest(tunnel);
        }
    }

    protected void onRequestCompleted(TunnelRequest tunnel) {
    }

    public abstract void onRequestDropped(TunnelRequest tunnel);

    private class SendThread extends Thread {
        private long lastSendTime; // 上次发请求的时间，如果距离上次请求超过700ms则主动等待连接可写

        public SendThread() {
            super("quic_send");
        }

        @Override
        public void run() {
            // The single consumer of sendQueue, which sends one request per loop; the loop ends
            // only on interrupt.
            while (true) {
                final TunnelRequest tunnel;
                try {
                    // 获取接下来要发送的请求。
                    tunnel = sendQueue.take();
                } catch (InterruptedException ex) {
                        synchronized (BaseQuicTunnel.this) {
                            if (sendThread == this) {
                                sendThread = null;
                            }
                        }
                        break;
                }

                // How long to wait for writability: 1 unless writeCheckTimeout is configured as a
                // positive value.
                long checkwriteTime = 1;
                Throwable error = null;
                boolean waitSuccess = false, sendSuccess = false;
                if (NetworkConfig.instance().writeCheckTimeout() > 0) {
                    checkwriteTime = NetworkConfig.instance().writeCheckTimeout();
                }

                // 创建、连接socket
                createConnection();


                // 等待连接完成
                QuicTunnelConnection current = connection;
                // It waits only when the connection is not writable and more than 700 ms have
                // passed since the previous send. Example: a previous send at 10000 and now 10500
                // skips the wait, and the request then fails as not writable; at 10800 it waits up
                // to checkwriteTime.
                synchronized (current != null ? current : connectionLock) {
                    if (current != null && !current.isWritable()
                            && lastSendTime + 700L < nowMillis()) {
                        current.waitWritable(checkwriteTime);
                        waitSuccess = true;
                        logError("quic wait");
                    }
                    // Updated on every loop, whether or not the send succeeds.
                    lastSendTime = nowMillis();
                }


                try {
                    // Reads the field again, because the wait above may have let it change from
                    // current.
                    if (connection != null && connection.isWritable()) {
                        connection.sendRequest(tunnel.info);
                        sendSuccess = true;
                        // Records which connection carried the request so failAllRequests can fail
                        // only requests sent on a broken connection.
                        tunnel.connection = connection;
                        // 发送完成后添加超时检查任务
                        postDelayed(tunnel.getTimeoutTask(),
                                NetworkConfig.instance().ackTimeout());
                    }
                } catch (Exception ex) {
                    error = ex;
                }
                // After a send exception, the connection is closed and dropped, then a fresh one
                // is created for the next request.
                if (error != null) {
                    logError("send error in " + connection + " " + error.getClass() + " " + error.getMessage());
                    // 发送出错，或服务端关闭了连接，主动关闭客户端连接
                    synchronized (connectionLock) {
                        if (connection != null) {
                            connection.closeConnection();
                            connection = null;
                        }
                    }
                    createConnection();
                }

                if (!sendSuccess) {
                    TunnelResponse resp = new TunnelResponse();
                    resp.id = tunnel.info.id;
                    // -154 (exception) overrides the other codes; otherwise -157 means it waited
                    // and the connection still was not writable, and -150 means it was not
                    // writable and no wait was made.
                    int code = waitSuccess ? -157 : -150;
                    if (error != null) {
                        code = -154;
                    }
                    resp.statusCode = code;
                    completeRequest(resp);
                }
            }
        }
    }


    /**
     * Copies the map values first, then fails only the requests whose recorded connection is
     * failedConnection, keeping any response already set. The connection field is cleared
     * afterwards, in every case.
     */
    public void failAllRequests(QuicTunnelConnection failedConnection, int code) {
        List<TunnelRequest> requests = new ArrayList<TunnelRequest>();
        for (Map.Entry<String, TunnelRequest> entry : tunnels.entrySet()) {
            requests.add(entry.getValue());
        }

        for (TunnelRequest tunnel : requests) {
            if (tunnel.connection == failedConnection) {
                if (tunnel == tunnels.get(tunnel.info.id)) {
                    if (tunnel.response == null) {
                        TunnelResponse resp = new TunnelResponse();
                        resp.id = tunnel.info.id;
                        resp.statusCode = code;
                        tunnel.response = resp;
                    }
                    removeRequest(tunnel);
                }
            }
        }

        connection = null;


    }

    /**
     * Handles the server's ack for the request whose id equals traceId: it cancels the ack timeout
     * and resets the connection's unacked count, but leaves the request in tunnels. Code 1 calls
     * onRequestCompleted; negative codes are reported.
     */
    public void handleResponse(QuicTunnelConnection failedConnection, int code, String traceId) {
        // 没有traceId时不查找对应的请求
        TunnelRequest request = null;
        if (!TextUtils.isEmpty(traceId)) {
            request = tunnels.get(traceId);
            if (request != null) {
                if (request.timeoutTask != null) {
                    removeCallbacks(request.timeoutTask);
                }
                // ack后连接重试次数重置
                failedConnection.resetRequestCount();
            }
        }

        TunnelManager.get(traceId).setCode(code);
        if (code == 1) { // 处理结果成功
            if (request != null) {
                onRequestCompleted(request);
                TunnelManager.get(traceId).setSuccess(true);
            }
        } else if (code < 0) { // 负数表示发生了错误
            // Example: code -150 gives type -340 in the tunnel_response_parse_failed report.
            int type = -190 + code;
            boolean isRefuseAck = false;
            // Codes from -199 to -100 report ack_unsent; codes from -299 to -200, and -1, set the
            // flag to refresh the ack instead.
            if (code > -200 && code <= -100) {
                isRefuseAck = true;
            }
            TunnelManager.get(traceId).setSuccess(false);
            if (NetworkMonitor.service() != null) {
                String bizid = null;
                if (request != null && request.info != null) {
                    bizid = request.info.bizId;
                }
                NetworkMonitor.service().pv4(0, "tunnel_response_parse_failed", 1, 5, type, 0, 0, 0, null, bizid);
            }
            // 上报错误
            if (request != null) {
                if (isRefuseAck) {
                    if (NetworkMonitor.service() != null) {
                        try {
                            NetworkMonitor.service().pv3(0, "ack_unsent", NetworkMonitor.networkInfo().type(), 5, TunnelUtils.ipCode(serverHost), 0, 0, 200, serverHost, 100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // quic通道服务端解密失败，可能通道ack有问题，更新ack解决
                else if ((code > -300 && code <= -200) || code == -1) {
                    NetworkConfig.instance().setNeedRefreshAck(true);
                }
            }
        }
    }
}
