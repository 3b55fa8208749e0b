/*
 * Abstract tunnel that wires one socket Connection, a ConnectionManager and a RequestManager
 * around a connection type that the subclass creates. Connection events arrive through the
 * ConnectionListener callbacks and go to the manager and the request manager. Incoming frames go
 * to the request manager. Results flow back out through notifyResponse and notifyError to a single
 * EventCallback. Subclasses supply createTunnel and may replace the encoder and decoder factories.
 */
package com.dianping.nvtunnelkit.tunnel;

import android.content.Context;

import com.dianping.monitor.MonitorService;
import com.dianping.nvtunnelkit.connection.Connection;
import com.dianping.nvtunnelkit.connection.ConnectionOptions;
import com.dianping.nvtunnelkit.connection.Message2;
import com.dianping.nvtunnelkit.connection.SocketConnection;
import com.dianping.nvtunnelkit.connection.TunnelConfig;
import com.dianping.nvtunnelkit.connection.TunnelEventHandler;
import com.dianping.nvtunnelkit.crypto.RequestParams;
import com.dianping.nvtunnelkit.exception.SendException;
import com.dianping.nvtunnelkit.log.TunnelTags;
import com.dianping.nvtunnelkit.monitor.StatsListener;
import com.dianping.nvtunnelkit.network.ConnectionListener;
import com.dianping.nvtunnelkit.network.NetworkConfig;
import com.dianping.nvtunnelkit.stats.ConnectionStats;

import java.net.SocketAddress;
import java.util.List;

public abstract class BaseTunnel<C extends TunnelConnection>
    implements ConnectionListener<C>, TunnelEventHandler, SessionResolver {
  private static final String TAG = TunnelTags.tagOf("TNBaseTunnel");

  private final com.dianping.nvtunnelkit.connection.Connection<C> connection;
  private final ConnectionManager heartbeat;

  private final RequestManager<C> requestManager;

  private EventCallback<OutgoingRequest, TunnelResponse> listener;

  public BaseTunnel(Context context, PoolConfig poolConfig, TunnelConfig config,
      ConnectionOptions option) {
    // The anonymous subclass routes Connection's socket creation to this tunnel's abstract
    // createTunnel, so every socket opened is the subclass's connection type C.
    this.connection = new com.dianping.nvtunnelkit.connection.Connection<C>(context, config,
        option) {
      @Override
      protected SocketConnection createConnection(NetworkConfig config, SocketAddress address) {
        return createTunnel(config, address);
      }

      protected C createTunnel(NetworkConfig config, SocketAddress address) {
        return BaseTunnel.this.createTunnel(config, address);
      }
    };
    // The manager is exposed through getHeartbeat, and RequestEncoder uses it to encode outgoing
    // packets.
    this.heartbeat = new ConnectionManager(this, context, poolConfig.callback);
    // Built after connection, because the request manager is handed that connection.
    this.requestManager = new RequestManager<C>(this, this.connection, poolConfig);

    // Registered last, after every field the listener callbacks use has been assigned.
    this.connection.setConnectionListener(this);
  }

  public void shutdown() {
    this.connection.close();
  }

  protected abstract C createTunnel(NetworkConfig config, SocketAddress address);

  void handleFrame(Message2 frame) {
    this.requestManager.handleFrame(frame);
  }

  public void setListener(EventCallback<OutgoingRequest, TunnelResponse> listener) {
    this.listener = listener;
  }

  public void enqueueRequest(OutgoingRequest request) {
    this.requestManager.enqueue(request);
  }

  public void sendRequest(OutgoingRequest request) {
    this.requestManager.send(request);
  }

  protected Connection<C> getConnection() {
    return this.connection;
  }

  public ConnectionManager getHeartbeat() {
    return this.heartbeat;
  }

  public void notifyResponse(TunnelResponse response) {
    // Responses that arrive while no listener is set are dropped without error.
    if (this.listener == null) {
      return;
    }
    this.listener.onResponse(response);
  }

  public void notifyError(OutgoingRequest request, Throwable e) {
    if (this.listener == null) {
      return;
    }
    // A SendException goes to onSendFailed together with its request; any other throwable goes to
    // onFailure without the request.
    if (e instanceof SendException) {
      this.listener.onSendFailed(request, (SendException) e);
    } else {
      this.listener.onFailure(e);
    }
  }

  /**
   * Returns a new encoder on each call; subclasses may override this to supply their own.
   */
  public RequestEncoder createEncoder() {
    return new RequestEncoder();
  }

  public ResponseDecoder createDecoder() {
    return new ResponseDecoder();
  }

  public void onConnect(C tunnel) {
    this.heartbeat.onConnected(tunnel);
  }

  public void onDisconnect(C tunnel) {
    // Requests on the closed connection are handled before the manager learns of the disconnect.
    if (this.requestManager != null) {
      this.requestManager.onConnectionClosed(tunnel);
    }
    this.heartbeat.onDisconnected(tunnel);
  }

  public void onError(C tunnel, Throwable e) {
  }

  public void setStatsListener(StatsListener statsListener) {
    this.connection.setStatsListener(statsListener);
  }

  @Override
  public void onResultSuccess(Object data) {
    // data must be an OutgoingRequest, otherwise the cast throws ClassCastException; on success
    // the request is sent right away.
    sendRequest((OutgoingRequest) data);
  }

  @Override
  public void onResultFailure(Object data) {
    // On failure the request is queued rather than sent directly.
    enqueueRequest((OutgoingRequest) data);
  }

  public void setMonitor(MonitorService monitor) {
    this.connection.setMonitor(monitor);
  }

  public void setAddresses(List<SocketAddress> addresses) {
    this.connection.setAddresses(addresses);
  }

  public void sendPacket(C tunnel) {
    this.connection.sendPacket(tunnel);
  }

  public ConnectionStats<C> getStats() {
    return this.connection.getStats();
  }

  public TunnelConfig getConfig() {
    return this.connection.getConfig();
  }

  @Override
  public RequestSession findSession(String id) {
    return this.requestManager.findSession(id);
  }

  public void resend(C tunnel) {
    this.connection.resend(tunnel);
  }

  public boolean isReady() {
    return this.connection.isReady();
  }

  public void resetConnection() {
    this.connection.resetConnection();
  }

  /**
   * Callback for connection-state changes; it also supplies the RequestParams used for key
   * distribution.
   */
  public static interface TunnelCallback {
    void onStateChanged(ConnectionManager manager);

    RequestParams getRequestParams();
  }
}
