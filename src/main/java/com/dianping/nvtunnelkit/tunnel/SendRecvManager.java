/*
 * Tracks each outgoing tunnel request from encoding to its final response, error or timeout.
 * doSend encodes a request into a Message2 kept in requestMap. dispatch then either sends it on
 * the pooled connection or, for a secure request made before encryption is ready, parks it in
 * pendingEncrypt until onEncryptSuccess sends it again or a timeout fails it. Send-dispatcher
 * callbacks drive the rest: onReady opens a RequestSession in SessionManager when connections are
 * reused, onSendStart binds that session to the chosen TunnelConnection, and success, error,
 * cancel and timeout paths each race to flip the session's completed flag so only one of them ends
 * the request.
 */
package com.dianping.nvtunnelkit.tunnel;

import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureManager;

import com.dianping.nvtunnelkit.common.BidirectionalMap;
import com.dianping.nvtunnelkit.common.TaskScheduler;
import com.dianping.nvtunnelkit.connection.Message2;
import com.dianping.nvtunnelkit.connection.Packet;
import com.dianping.nvtunnelkit.connection.RequestHandler;
import com.dianping.nvtunnelkit.connection.SendDispatcher;
import com.dianping.nvtunnelkit.connection.SendFilter;
import com.dianping.nvtunnelkit.connection.TunnelEventHandler;
import com.dianping.nvtunnelkit.exception.ConnectionException;
import com.dianping.nvtunnelkit.exception.SendException;
import com.dianping.nvtunnelkit.exception.SendSecureWaitTimeoutException;
import com.dianping.nvtunnelkit.exception.SendTimeoutException;
import com.dianping.nvtunnelkit.exception.SendTunnelClosedException;
import com.dianping.nvtunnelkit.exception.SendTunnelNoSecureException;
import com.dianping.nvtunnelkit.exception.TunnelException;
import com.dianping.nvtunnelkit.exception.WaitException;
import com.dianping.nvtunnelkit.exception.WrappedException;
import com.dianping.nvtunnelkit.log.Logger;
import com.dianping.nvtunnelkit.log.TunnelTags;

import java.net.Inet6Address;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SendRecvManager<C extends TunnelConnection> implements RequestHandler, TunnelEventHandler.EventCallback, TunnelHandle, SessionManager.Callback {

    private static final String TAG = TunnelTags.tagOf("TNSendRecvManager");
    /**
     * A plain ArrayList, so every access happens inside synchronized(pendingEncrypt); the same
     * lock also guards encryptTimeoutTask.
     */
    private final List<Message2> pendingEncrypt;
    private final BaseTunnel<C> tunnel;
    private final com.dianping.nvtunnelkit.connection.Connection<C> connection;
    private final boolean reuseConnections;
    private final boolean autoRetry;
    private final SessionManager sessionManager;
    /**
     * Messages sent through sendInternal. They always pass the send filter, carry no request or
     * session, and are dropped from the map at send start or on error.
     */
    private final Map<Message2, Boolean> internalRequests;
    /**
     * Links each encoded message to its request in both directions, so a resend reuses the same
     * Message2 and dispatcher callbacks can find the request. Entries are removed at send start,
     * on error, cancel or timeout.
     */
    private final BidirectionalMap<Message2, OutgoingRequest> requestMap;
    private final ConnectionManager connectionManager;
    /**
     * Non-null only while a single encrypt-wait timeout is scheduled; all parked messages share
     * it.
     */
    private Runnable encryptTimeoutTask;

    /**
     * Registers itself as the connection's listener and installs the send filter and send listener
     * before anything can be submitted; the encrypt listener added to the tunnel's
     * ConnectionManager is what triggers the flush of parked messages.
     */
    public SendRecvManager(BaseTunnel<C> tunnel, com.dianping.nvtunnelkit.connection.Connection<C> connection, PoolConfig config) {
        this.internalRequests = new ConcurrentHashMap<Message2, Boolean>();


        this.requestMap = new BidirectionalMap<Message2, OutgoingRequest>();
        this.pendingEncrypt = new ArrayList<Message2>();

        this.reuseConnections = config.reuseConnections;
        this.autoRetry = config.autoRetry;
        this.tunnel = tunnel;
        this.connection = connection;

        this.connection.setListener(this);

        this.connection.setSendFilter(new SendFilter<C>(this.connection) {
            @Override
            protected boolean canSend(C connection, Message2 data) {
                if (SendRecvManager.this.internalRequests.containsKey(data)) {
                    return true;
                } else {
                    OutgoingRequest request = SendRecvManager.this.requestMap.get(data);
                    if (request == null) {
                        return false;
                    } else {
                        // A request may go out on an IPv6 connection only if it allows IPv6;
                        // messages whose request mapping is gone are refused.
                        return request.ipv6Allowed || !SendRecvManager.this.isIpv6(connection);
                    }
                }
            }
        });
        this.connection.setSendListener(new SendDispatcher.Listener<C>() {
            @Override
            public void onSendReady(Message2 data) {
                SendRecvManager.this.onReady(data);
            }

            @Override
            public void onSendStart(Message2 data, C connection) {
                SendRecvManager.this.onSendStart(data, connection);
            }
        });

        this.sessionManager = new SessionManager();
        this.sessionManager.setCallback(this);

        connectionManager = tunnel.getHeartbeat();
        connectionManager.addEventListener(new SocketSecureManager.OnSocketSecureManagerEventLisenter() {
            @Override
            public void onCreateB2KeyInfoEvent(boolean success, String errorCode, int item) {
                Logger.info(TAG, "onCreateB2KeyInfoEvent > callback, item : " + success);
                // Parked messages are flushed only when key creation succeeded while the tunnel is
                // not yet ready; a failed event leaves them for the encrypt timeout.
                if (!tunnel.isReady() && success) {
                    onEncryptSuccess();
                }
            }

            @Override
            public void onSignB2KeyEvent(boolean success, String errorCode, int item) {

            }
        });

    }

    public void submit(OutgoingRequest request) {
        doSend(request);
    }

    /**
     * The entry in internalRequests is what lets canSend accept the frame and lets onReady and
     * onSendStart skip session handling for it.
     */
    void sendInternal(Message2 buffer) {

        if (buffer == null) {
            Logger.info(TAG, "send internal buffer is null.");
            return;
        }

        Logger.debug(TAG, "###### send Internal ###########");
        internalRequests.put(buffer, true);
        connection.send(buffer);
    }

    /**
     * A request already in requestMap, such as one sent again from onEncryptSuccess, keeps its
     * Message2 and only gets a freshly encoded buffer; a new request gets a new frame. Any
     * encoding or dispatch failure removes the request and rethrows it inside WrappedException, so
     * callers of submit see it at once.
     */
    private void doSend(OutgoingRequest request) {


        if (request == null) {
            return;
        }

        try {
            Message2 data = requestMap.getKey(request);
            RequestEncoder encoder = tunnel.createEncoder();
            encoder.setTunnel(tunnel);
            if (data == null) {
                data = encoder.buildFrame(request);
                requestMap.put(data, request);
            } else {
                data.setBuffer(encoder.encodeRequest(request));
            }
            dispatch(request, data);
        } catch (Exception e) {
            Logger.info(TAG, "send err.", e);
            removeRequest(request);
            throw new WrappedException(e);
        }
    }

    /**
     * When encryption is closed, a secure request fails at once with SendTunnelNoSecureException;
     * onReady runs first so that, with reused connections, a session exists for handleRequestError
     * to complete. The same onReady call comes before parking, so the session timeout clock starts
     * before the message is actually sent.
     */
    private void dispatch(OutgoingRequest request, Message2 data) {
        if (request.isSecure) {
            if (tunnel.getConfig().isEncryptClosed()) {
                onReady(data);
                handleRequestOrMessageError(data, new SendTunnelNoSecureException());
                return;
            }

            if (!connectionManager.isEncrypted()) {
                onReady(data);
                synchronized (pendingEncrypt) {
                    //需要发送  没有加密   添加到等待加密的 list pendingEncrypt 中
                    //onEncryptSuccess 发送list中的所有需要发送的 data
                    pendingEncrypt.add(data);
                    // Only the first parked message schedules the timeout; later ones share it.
                    scheduleEncryptTimeout();
                    return;
                }
            }
        }

        if (Logger.isDebugEnabled()) {
            Logger.debug(TAG, "send TNRequest Id:" + request.id);
        }
        connection.send(data);
    }

    /**
     * A request that is unknown or already past send start is ignored, since its message is looked
     * up in requestMap. Otherwise the message is pulled from the connection queue, the request
     * mapping and pendingEncrypt. With reused connections the session is then closed through the
     * same compareAndSet used by success, error and timeout, so a cancel that loses that race
     * leaves the session alone. No callback is reported for a cancelled request.
     */
    public void cancelRequest(OutgoingRequest request) {
        if (request == null) {
            return;
        }
        Logger.debug(TAG, "cancel TNRequest Id: " + request.id);
        Message2 message2 = requestMap.getKey(request);
        if (message2 == null) {
            return;
        }

        connection.remove(message2);
        removeRequest(request);

        synchronized (pendingEncrypt) {
            pendingEncrypt.remove(message2);
        }

        if (reuseConnections) {
            RequestSession session = sessionManager.getSession(request.id);
            if (session == null || session.completed.get()) {
                Logger.debug(TAG, String.format("cancel -> %s.", session == null ? "session is null" : "session has been completed"));
                return;
            }
            if (session.completed.compareAndSet(false, true)) {
                Logger.debug(TAG, "cancel success TNRequest Id: " + request.id);
                sessionManager.removeSession(session.request.id);
            }
        }
    }

    /**
     * Holding the pendingEncrypt lock makes the check and assignment of encryptTimeoutTask atomic
     * with the flush in onEncryptSuccess. When the delay from getEncryptTimeout ends, every
     * message still parked fails with SendSecureWaitTimeoutException, the list is emptied, and the
     * task field is reset so a later wait can schedule a new one.
     */
    private void scheduleEncryptTimeout() {
        synchronized (pendingEncrypt) {
            if (encryptTimeoutTask != null) {
                return;
            }
            encryptTimeoutTask = new Runnable() {
                @Override
                public void run() {
                    Logger.debug(TAG, "wait encrypt timeout.");
                    synchronized (pendingEncrypt) {
                        for (Message2 data : pendingEncrypt) {
                            handleRequestOrMessageError(data, new SendSecureWaitTimeoutException());
                        }
                        pendingEncrypt.clear();
                        encryptTimeoutTask = null;
                    }
                }
            };

            TaskScheduler.getInstance().postDelayed(encryptTimeoutTask, tunnel.getConfig().getEncryptTimeout());
        }
    }

    /**
     * Cancels the pending timeout and runs doSend again for each parked message, which reuses its
     * existing frame through requestMap. A failure is logged and skipped so one bad request does
     * not stop the rest, and the list is cleared afterwards under the same lock.
     */
    private void onEncryptSuccess() {
        synchronized (pendingEncrypt) {
            if (encryptTimeoutTask != null) {
                TaskScheduler.getInstance().cancel(encryptTimeoutTask);
                encryptTimeoutTask = null;
            }

            Logger.debug(TAG, "encrypt success and add session to send queue. size: " + pendingEncrypt.size());
            for (Message2 data : pendingEncrypt) {
                try {
                    doSend(requestMap.get(data));
                } catch (Throwable e) {
                    Logger.info(TAG, "handler encrypt send err.", e);
                }
            }
            pendingEncrypt.clear();
        }
    }

    /**
     * Only an InetSocketAddress whose resolved address is an Inet6Address counts as IPv6; a null
     * connection, an unresolved address or another address type gives false.
     */
    private boolean isIpv6(C tunnelConnection) {
        if (tunnelConnection == null) {
            return false;
        } else {
            SocketAddress address = tunnelConnection.getRemoteAddress();
            return address instanceof InetSocketAddress ? ((InetSocketAddress) address).getAddress() instanceof Inet6Address : false;
        }
    }

    /**
     * Creates at most one session per request id: if a request is readied twice, the first session
     * stays with its start time and timeout. The session records the length of the buffer's
     * backing array and keeps the message so a closed connection can later pull it from the send
     * queue.
     */
    private void onReady(Message2 data) {
        if (internalRequests.containsKey(data)) {
            Logger.debug(TAG, "send ready -> internal.");
            return;
        }
        OutgoingRequest request = requestMap.get(data);
        Logger.debug(TAG, String.format("send ready-> %s, ID: %s.", reuseConnections ? "support session." : "not support session", request != null ? request.id : "null"));
        if (reuseConnections && request != null && sessionManager.getSession(request.id) == null) {
            //多次发送某一个请求   可能添加不同的session  map以第一个发送成功的请求为主
            RequestSession session = new RequestSession();
            session.request = request;
            session.id = session.request.id;
            session.startTime = TunnelHelper.nowMillis();
            int length = data.getBuffer().array().length;
            session.length = length;
            session.message = data;
            sessionManager.addSession(session);
        }
    }

    /**
     * Internal messages are forgotten here. For a request, the mapping is dropped at send start,
     * so later cancel calls find nothing and canSend refuses the same message; with reused
     * connections the session is bound to the sending connection, given a route-score snapshot and
     * attached to it.
     */
    private void onSendStart(Message2 data, C tunnelConnection) {
        if (internalRequests.containsKey(data)) {
            Logger.debug(TAG, "send start -> internal.");
            removeInternal(data);
            return;
        }

        if (reuseConnections && autoRetry) {
            // With reuse and auto-retry both on, an isolated connection asks the tunnel to send
            // its packets again; any error from that is only logged.
            tunnelConnection.setConnectionListener(new TunnelConnection.ConnectionListener() {
                @Override
                public void onIsolate(TunnelConnection connection) {
                    try {
                        tunnel.sendPacket(connection);
                    } catch (Throwable e1) {
                        Logger.debug(TAG,e1);
                    }
                }
            });
        }

        OutgoingRequest request = requestMap.get(data);
        Logger.debug(TAG, String.format("send start-> %s, ID: %s.", reuseConnections ? "support session." : "not support session", request != null ? request.id : "null"));
        removeRequest(request);

        if (reuseConnections && request != null) {
            sessionManager.bindConnection(request.id, tunnelConnection);
            RequestSession session = sessionManager.getSession(request.id);
            if (session != null) {
                fillRouteScore(session);

                Logger.debug(TAG, "send ip: " + tunnelConnection.getIp() + ", score: " + session.score);
                tunnelConnection.attachSession(session);
            }
        }
    }

    /**
     * Copies the stats list under its own lock and writes each connection as address, colon, score
     * and semicolon; two connections A and B with scores 3 and 5 give A:3;B:5;.
     */
    private void fillRouteScore(RequestSession session) {
        if (session == null) {
            return;
        }
        List<C> connections1 = tunnel.getStats().getConnections();
        List<C> connections = new ArrayList<C>();
        synchronized (connections1) {
            connections.addAll(connections1);
        }
        StringBuilder builder = new StringBuilder();

        for (TunnelConnection connection : connections) {
            builder.append(connection.getRemoteAddress());
            builder.append(":");
            builder.append(connection.getScore());
            builder.append(";");
        }
        session.score = builder.toString();
    }

    /**
     * Input that is not a TunnelPacket is ignored. A decoding error goes to handleThrowable, after
     * a ConnectionException resets the tunnel's connection or a WaitException reports the decode
     * error to the packet's tunnel.
     */
    public void handleSuccess(Packet packet) {

        TunnelPacket packet2 = null;
        if (packet instanceof TunnelPacket) {
            packet2 = (TunnelPacket) packet;
        } else {
            Logger.debug(TAG, "success -> but data is not TNPackage.");
            return;
        }
        ResponseDecoder decoder = tunnel.createDecoder();
        decoder.init(packet2, this);

        try {
            decoder.decode();
        } catch (Throwable e) {
            if (e instanceof ConnectionException) {
                tunnel.resetConnection();
            } else if (e instanceof WaitException) {
                packet2.getTunnel().onDecodeError();
            }
            this.handleThrowable(e);
            return;
        }
        TunnelResponse response = decoder.getResponse();
        // Without session reuse the response goes straight to the tunnel, even when it is null.
        if (!reuseConnections) {
            Logger.debug(TAG, "success -> not support session.");
            tunnel.notifyResponse(response);
        } else {

            if (response == null) {
                Logger.debug(TAG, "success -> support session but tnResponse is null.");
            } else {
                RequestSession session = sessionManager.getSession(response.id);
                if (session != null && !session.completed.get()) {
                    session.response = response;
                    // An ack only reports that the server has the request: it is forwarded, but
                    // the session stays open and its timeout keeps running until the real
                    // response.
                    if (response.isAck) {
                        Logger.debug(TAG, String.format("success -> session has sent to server, ID: %s.", response.id));
                        tunnel.notifyResponse(response);
                    } else {
                        // Winning the compareAndSet makes this the single completion; the
                        // connection gets onDataReceived before the tunnel is notified, and the
                        // session and its timeout are removed last.
                        if (session.completed.compareAndSet(false, true)) {
                            Logger.debug(TAG, String.format("success -> session completed, ID: %s.", response.id));
                            session.endTime = TunnelHelper.nowMillis();
                            if (session.connection != null) {
                                session.connection.onDataReceived(session);
                            }
                            tunnel.notifyResponse(response);
                            sessionManager.removeSession(response.id);
                        } else {
                            Logger.debug(TAG, String.format("success -> session has been completed, ID: %s.", response.id));
                        }
                    }
                } else {
                    Logger.debug(TAG, String.format("success check -> %s, ID: %s.", session == null ? "session is null" : "session has been completed", response.id));
                }
            }
        }
    }


    /**
     * Internal messages end silently. For others, the request is looked up before removeRequest
     * drops its mapping; if it was already removed, the request is null and handleRequestError
     * decides what that means.
     */
    public void handleRequestOrMessageError(Message2 buffer, SendException e) {

        if (internalRequests.containsKey(buffer)) {
            Logger.debug(TAG, "error -> internal.");
            removeInternal(buffer);
            return;
        }

        OutgoingRequest request = requestMap.get(buffer);
        removeRequest(request);

        handleRequestError(request, e);
    }

    /**
     * Without reuse every error, even one with a null request, goes to the tunnel. With reuse, a
     * null request or a missing or already completed session is only logged, so each request
     * reports at most one error or response.
     */
    private void handleRequestError(OutgoingRequest tnRequest, SendException e) {

        if (!reuseConnections) {
            Logger.debug(TAG, "error -> not session support.");
            tunnel.notifyError(tnRequest, e);
            return;
        }

        if (tnRequest == null) {
            Logger.debug(TAG, "error -> has handle.");
            return;
        }

        RequestSession session = sessionManager.getSession(tnRequest.id);

        if (session != null && !session.completed.get()) {
            if (session.completed.compareAndSet(false, true)) {
                Logger.debug(TAG, String.format("error -> session completed, ID: %s.", tnRequest.id));
                session.endTime = TunnelHelper.nowMillis();
                tunnel.notifyError(tnRequest, e);
                sessionManager.removeSession(tnRequest.id);
            } else {
                Logger.debug(TAG, String.format("error -> session has been completed, ID: %s.", tnRequest.id));
            }
        } else {
            Logger.debug(TAG, String.format("error check -> %s, ID: %s.", session == null ? "session is null" : "session has been completed", tnRequest.id));
        }
    }

    /**
     * A TunnelException wipes the parked, mapped and internal messages and, with reuse, all
     * sessions before a request-less error is sent; other throwables leave that state in place.
     */
    @Override
    public void handleThrowable(Throwable throwable) {
        Logger.info(TAG, "error.", throwable);
        if (throwable instanceof TunnelException) {
            Logger.debug(TAG, "error -> interrupted and clear all.");
            this.clearAll();
        }
        tunnel.notifyError((OutgoingRequest) null, throwable);
    }


    /**
     * Called by SessionManager when a session's delay ends. The request mapping is removed first
     * even if the session was already completed; otherwise the same compareAndSet guard as success
     * and error makes the timeout report SendTimeoutException once.
     */
    @Override
    public void onSessionTimeout(RequestSession session) {
        Logger.debug(TAG, "timeout -> session timeout.");
        removeRequest(session.request);
        String id = "null";
        if (session.request != null) {
            id = session.request.id;
        }
        if (session.completed.get()) {
            Logger.debug(TAG, String.format("timeout -> check session has been completed, ID: %s.", id));
            return;
        }

        if (session.completed.compareAndSet(false, true)) {
            Logger.debug(TAG, String.format("timeout -> session completed, ID: %s.", id));
            session.endTime = TunnelHelper.nowMillis();
            tunnel.notifyError(session.request, new SendTimeoutException());
            sessionManager.removeSession(session.request.id);
        } else {
            Logger.debug(TAG, String.format("timeout -> session has been completed, ID: %s.", id));
        }
    }

    private void removeInternal(Message2 buffer) {
        if (buffer == null) {
            return;
        }
        if (this.internalRequests.containsKey(buffer)) {
            this.internalRequests.remove(buffer);
        }
    }

    private void removeRequest(OutgoingRequest request) {
        if (request == null) {
            return;
        }
        requestMap.removeByValue(request);
    }

    /**
     * pendingEncrypt is cleared under its lock, but encryptTimeoutTask stays scheduled; when it
     * runs it finds an empty list and resets the field.
     */
    private void clearAll() {
        synchronized (pendingEncrypt) {
            pendingEncrypt.clear();
        }
        requestMap.clear();
        internalRequests.clear();
        if (this.reuseConnections) {
            sessionManager.clear();
        }
    }

    @Override
    public RequestSession findSession(String requestId) {
        if (!reuseConnections) {
            return null;
        }
        return sessionManager.getSession(requestId);
    }

    @Override
    public ConnectionManager getState() {
        return tunnel.getHeartbeat();
    }

    /**
     * Passes the session to its bound connection's onResponse only when reuse is on and
     * onSendStart has bound a connection.
     */
    @Override
    public void bindSession(RequestSession session) {
        if (session != null && session.connection != null && reuseConnections) {
            session.connection.onResponse(session);
        }
    }

    /**
     * The cast throws ClassCastException for anything other than an OutgoingRequest.
     */
    @Override
    public void cancel(Object tnRequest) {
        this.cancelRequest((OutgoingRequest) tnRequest);
    }

    @Override
    public void send(Object tnRequest) {
        submit((OutgoingRequest) tnRequest);
    }

    @Override
    public boolean isConnected() {
        return tunnel.getConfig().isConnected();
    }

    /**
     * The cast requires a Packet; handleSuccess then ignores anything that is not a TunnelPacket.
     */
    @Override
    public void onSuccess(Object data) {
        handleSuccess((Packet) data);
    }

    @Override
    public void onError(Object data, SendException e) {
        handleRequestOrMessageError((Message2) data, e);
    }

    /**
     * With reuse, every session bound to the closed connection has its message removed from the
     * send queue and fails with SendTunnelClosedException through the usual completion guard. The
     * loop walks the live ConcurrentHashMap view, which tolerates removeSession calls during
     * iteration.
     */
    public void handleConnectionClosed(C connection) {
        if (connection == null) {
            return;
        }
        Logger.debug(TAG, "handle Connection Closed. ip: " + connection.getIp());
        if (!reuseConnections) {
            return;
        }

        for(RequestSession session: sessionManager.getSessions().values())
        {
            if (session.connection != null && session.connection == connection) {
                Message2 data = session.message;
                this.connection.remove(data);
                handleRequestError(session.request, new SendTunnelClosedException());
            }
        }
    }
}
