/*
 * Runs Requests over the QUIC tunnel that BaseQuicTunnel manages, and exposes the results as
 * RxJava Observables. A static block starts one shared handler thread for delayed tasks and loads
 * the native library once, reporting whether the load worked; when it failed, sendRequest returns
 * without doing anything. exec turns each Request into a TunnelRequest and wraps the subscriber in
 * a TunnelRequestTask. createRequest then reuses that task as the pending request. When the base
 * class drops a request, onRequestDropped turns the stored TunnelResponse into a NetworkResponse
 * and delivers it to the subscriber, which completes the stream.
 */
package com.dianping.nvnetwork.quictunnel;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.dianping.nvnetwork.NetworkConfig;
import com.dianping.nvnetwork.NetworkMonitor;
import com.dianping.nvnetwork.NetworkResponse;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.executor.RequestExecutor;
import com.dianping.nvnetwork.tunnel.TunnelRequest;
import com.dianping.nvnetwork.tunnel.TunnelResponse;

import rx.Observable;
import rx.Subscriber;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class QuicTunnelService extends BaseQuicTunnel implements RequestExecutor {

    /**
     * Set once by the static block, and checked by sendRequest before each send.
     */
    private static boolean nativeLoaded;

    /**
     * Shared by all instances: every delayed task runs on the single quic_tunnel_handler thread.
     */
    private static Handler handler;

    static {
        HandlerThread handlerThread = new HandlerThread("quic_tunnel_handler");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        try {
            // A Throwable, not just an Exception, is caught so that a missing library (an Error)
            // only marks native support as absent.
            System.loadLibrary("net-quic");
            nativeLoaded = true;
            if (NetworkMonitor.getMonitorService() != null) {
                NetworkMonitor.getMonitorService().pv4(0, "quic_load", NetworkMonitor.getNetworkInfo().getNetworkType(), 5, 200, 0, 0, 0, null, "");
            }
        } catch (Throwable t) {
            t.printStackTrace();
            nativeLoaded = false;
            if (NetworkMonitor.getMonitorService() != null) {
                NetworkMonitor.getMonitorService().pv4(0, "quic_load", NetworkMonitor.getNetworkInfo().getNetworkType(), 5, -200, 0, 0, 0, null, "");
            }
        }
    }

    public QuicTunnelService(Context context) {
        super(context);
    }

    @Override
    public void sendRequest(TunnelRequest info, int transactionId, Object tag) {
        // Without the native library the request goes no further, and its subscriber receives
        // nothing from here.
        if (!nativeLoaded) return;
        super.sendRequest(info, transactionId, tag);
    }

    /**
     * The tag must be the TunnelRequestTask that exec created, or the cast fails. The task gets
     * the request info and itself becomes the pending request.
     */
    @Override
    public BaseQuicTunnel.PendingRequest createRequest(TunnelRequest info, Object tag) {
        TunnelRequestTask task = (TunnelRequestTask) tag;
        task.info = info;
        return task;
    }

    @Override
    public void postDelayed(Runnable task, long delay) {
        handler.postDelayed(task, delay);
    }

    @Override
    public void removeCallbacks(Runnable task) {
        handler.removeCallbacks(task);
    }

    /**
     * A positive status builds the response from the tunnel result, and a body above the
     * big-request threshold is reported first. A missing response gives code -150 with the message
     * "null". Both paths tag the result as type 1 and attach the server host, which is null when
     * no address is known.
     */
    @Override
    public void onRequestDropped(BaseQuicTunnel.PendingRequest request) {
        TunnelRequestTask task = (TunnelRequestTask) request;
        NetworkResponse netResponse;
        InetSocketAddress address = getServerAddress();
        String remoteHost = null;
        if (address != null) {
            remoteHost = address.getAddress().getHostAddress();
        }
        if (task.response != null && task.response.statusCode > 0) {
            if (task.response.body != null && task.response.body.length > NetworkConfig.getInstance().getBigRequestThreshold()) {
                if (NetworkMonitor.getMonitorService() != null) {
                    NetworkMonitor.getMonitorService().pv4(0, "tunnel_big_request", NetworkMonitor.getNetworkInfo().getNetworkType(), 5, 200, 0, (task.response.body != null ? task.response.body.length : 0), (int)(nowMillis() - task.startTime), null, task.info.url);
                }
            }
            netResponse = buildResponse(task.response);
            netResponse.type = 1;
            netResponse.host = remoteHost;
            task.deliverResponse(netResponse);
        } else {
            if (task.response == null) {
                netResponse = new NetworkResponse.Builder()
                        .setCode(-150).setMessage("null").build();
            } else {
                netResponse = buildResponse(task.response);
            }
            netResponse.type = 1;
            netResponse.host = remoteHost;
            task.deliverResponse(netResponse);
        }
    }


    /**
     * Copies each header value as a string through optString. The response is type 5 and counts as
     * a success exactly when the status is positive; otherwise its message is "error".
     */
    private NetworkResponse buildResponse(TunnelResponse response) {
        HashMap<String, String> headers = null;
        if (response.headers != null) {
            headers = new HashMap<>();
            Iterator<String> itKeys = response.headers.keys();
            while (itKeys.hasNext()) {
                String key = itKeys.next();
                headers.put(key, response.headers.optString(key));
            }
        }
        return new NetworkResponse.Builder()
                .setType(5)
                .setCode(response.statusCode)
                .setBody(response.body)
                .setHeaders(headers)
                .setMessage(response.statusCode <= 0 ? "error" : null).setSuccess(response.statusCode > 0).build();
    }

    @Override
    public void logError(String s) {
        Log.d("quicTunnelService",s);
    }

    @Override
    public Observable<NetworkResponse> exec(final Request request) {
        // Nothing is sent until someone subscribes. A subscriber that is already unsubscribed only
        // produces a debug log with code 400.
        return Observable.create(new Observable.OnSubscribe<NetworkResponse>() {
            @Override
            public void call(final Subscriber<? super NetworkResponse> outSub) {
                if (!outSub.isUnsubscribed()) {
                    TunnelRequest info = buildTunnelRequest(request);
                    // Each exec request is marked not keep-alive.
                    info.keepAlive = false;
                    TunnelRequestTask requestTask = new TunnelRequestTask(request, outSub);
                    // getSoftCloseDelay() is passed as the second argument of sendRequest.
                    QuicTunnelService.this.sendRequest(info, getSoftCloseDelay(), requestTask);
                } else {
                    onUnsubscribed(400);
                }
            }
        });
    }

    /**
     * Copies id, method, url and zip, converts the header map to JSON, and reads the whole body
     * into memory. A body above the big-request threshold is reported with code 400.
     */
    private TunnelRequest buildTunnelRequest(Request request) {
        InputStream bodyIn = request.getInputStream();
        HashMap<String, String> headers = request.getHeaders();

        TunnelRequest info = new TunnelRequest();
        info.id = request.getRequestId();
        info.method = request.getMethod();
        info.url = request.getUrl();
        info.zip = request.getZip();

        if(NetworkMonitor.isDebug()){
            request.addHeader("MKTunnelType","quic");
        }

        if (headers != null) {
            JSONObject jHeaders = new JSONObject();
            try {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    jHeaders.put(entry.getKey(), entry.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            info.headers = jHeaders;
        }
        info.body = readAll(bodyIn);
        if (info.body != null && info.body.length > NetworkConfig.getInstance().getBigRequestThreshold()) {
            if (NetworkMonitor.getMonitorService() != null) {
                NetworkMonitor.getMonitorService().pv4(0, "tunnel_big_request", NetworkMonitor.getNetworkInfo().getNetworkType(), 5, 400, (int) (info.body != null ? info.body.length : 0), 0, 0, null, info.url);
            }
        }
        return info;
    }

    /**
     * Marks the stream and resets it afterwards when mark is supported, so the request body can be
     * read again later. available() only sizes the first buffer. Any read error returns null, the
     * same as a null stream.
     */
    private byte[] readAll(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            if (in.markSupported()) {
                in.mark(Integer.MAX_VALUE);
            }
            int bufSize = in.available();
            ByteArrayOutputStream out = new ByteArrayOutputStream(bufSize <= 0 ? 4096 : bufSize);
            byte[] buf = new byte[4096];
            int count;
            while ((count = in.read(buf)) != -1) {
                out.write(buf, 0, count);
            }
            if (in.markSupported()) {
                in.reset();
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Emits a NetworkResponse with code 9999 without completing the stream; the final response and
     * onCompleted come from deliverResponse.
     */
    @Override
    protected void onRequestCompleted(BaseQuicTunnel.PendingRequest request) {
        if (request instanceof TunnelRequestTask) {
            TunnelRequestTask task = (TunnelRequestTask) request;
            if (task.subscriber != null && !task.subscriber.isUnsubscribed()) {
                task.subscriber.onNext(new NetworkResponse.Builder().setCode(9999).build());
            }
        }
    }

    private void onUnsubscribed(int code) {
        if (NetworkMonitor.isDebug()) {
            logError("quic_tunnel_unsubscribed" + code);
        }
    }

    /**
     * Carries the original Request and its subscriber, and gets its TunnelRequest info in
     * createRequest.
     */
    private class TunnelRequestTask extends BaseQuicTunnel.PendingRequest {

        Request request;

        Subscriber<? super NetworkResponse> subscriber;

        public TunnelRequestTask(Request request, Subscriber<? super NetworkResponse> subscriber) {
            super();
            this.request = request;
            this.subscriber = subscriber;
        }

        /**
         * A live subscriber gets the response followed by onCompleted. Otherwise the pending entry
         * is removed by id and code 200 is logged in debug builds.
         */
        public void deliverResponse(NetworkResponse response) {
            if (subscriber != null && !subscriber.isUnsubscribed()) {
                subscriber.onNext(response);
                subscriber.onCompleted();
            } else {
                removeRequest(info.id);
                QuicTunnelService.this.onUnsubscribed(200);
            }
        }
    }
}
