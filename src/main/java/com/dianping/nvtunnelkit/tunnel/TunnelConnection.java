/*
 * Tracks the health of one tunnel connection: it counts requests in flight, keeps rolling averages
 * of round-trip time and throughput, and turns them into a priority score. Setting a listener arms
 * an ack timeout on the shared TaskScheduler. A response cancels that timeout and resets its
 * count. Each firing of the timeout raises the count, and at the configured limit it asks the
 * listener to isolate the connection and reports a metric. Calls to onRequestSent and
 * onDataReceived must come in pairs so the pending count stays balanced.
 */
package com.dianping.nvtunnelkit.tunnel;

import com.dianping.nvtunnelkit.common.RollingAverage;
import com.dianping.nvtunnelkit.common.TaskScheduler;
import com.dianping.nvtunnelkit.config.NetworkConfig;
import com.dianping.nvtunnelkit.connection.BaseConnection;
import com.dianping.nvtunnelkit.debug.DebugManager;
import com.dianping.nvtunnelkit.log.Logger;
import com.dianping.nvtunnelkit.log.TunnelTags;
import com.dianping.nvtunnelkit.monitor.MetricsReporter;
import com.dianping.nvtunnelkit.util.NetworkState;

import java.net.SocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

public class TunnelConnection extends BaseConnection {

    private static final String TAG = TunnelTags.tagOf("TNTunnelConnection");

    private ConnectionListener listener;

    private double score;

    /**
     * Requests sent but not yet answered: onRequestSent adds one and onDataReceived takes one
     * away.
     */
    private final AtomicInteger pendingCount = new AtomicInteger(0);
    private final AtomicInteger ackTimeoutCount = new AtomicInteger(0);
    /**
     * Averages fed by onResponse (round-trip time) and onDataReceived (throughput), each built
     * with a window argument of 10.
     */
    private final RollingAverage rttWindow = new RollingAverage(10);
    private final RollingAverage throughputWindow = new RollingAverage(10);

    /**
     * Runs on the scheduler when no response arrived within the network-dependent delay set in
     * setListener.
     */
    private Runnable ackTimeoutTask = new Runnable() {
        @Override
        public void run() {
            String ip = getIp();
            Logger.log(TAG, "conn ack timeout, ip: " + ip + ", times: " + ackTimeoutCount.get());
            ackTimeoutCount.incrementAndGet();
            DebugManager.getInstance().log(DebugManager.CONNECTION_ACK_TIMEOUT_TAG, "ack timeout, ip: " + ip + ", times: " + ackTimeoutCount.get());
            NetworkConfig config = getConfig();
            // The count goes back to zero before isolating, so with a limit of 3 the third firing
            // isolates and the next isolation needs three more.
            if (ackTimeoutCount.get() >= config.getMaxAckTimeoutCount()) {
                DebugManager.getInstance().log(DebugManager.CONNECTION_ACK_TIMEOUT_TAG,"conn ack timeout count reached, ip: " + ip + ", do isolateConnection.");
                ackTimeoutCount.set(0);
                if (listener != null) {
                    listener.onIsolate(TunnelConnection.this);
                }
                MetricsReporter.getInstance().pv3(0, "ack_timeout", NetworkState.getNetworkType(), 1, TunnelHelper.getIpSuffixValue(ip), 0, 0, 200, ip, 1);
            }
        }
    };

    public TunnelConnection(NetworkConfig config, SocketAddress address) {
        super(config, address);
        setParser(new PacketDecoder(this));
    }

    public void onRequestSent(RequestSession session) {
        pendingCount.incrementAndGet();
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
        // The ack timeout is only armed here, so nothing times out until a listener is set.
        TaskScheduler.getInstance().postDelayed(ackTimeoutTask, TunnelHelper.getTimeoutByNetwork(this));
    }

    public void onResponse(RequestSession session) {
        // Milliseconds from the session start to now. This assumes startTime was read with the
        // same monotonic clock, e.g. start 1000 and now 1180 give 180.
        final int rtt = (int) (TunnelHelper.nowMillis() - session.startTime);
        rttWindow.add(rtt);
        cancelAckTimeout();
        ackTimeoutCount.set(0);
    }

    public void cancelAckTimeout() {
        TaskScheduler.getInstance().cancel(ackTimeoutTask);
    }

    public void onDataReceived(RequestSession session) {
        // Taken away on every call, even for a null session, to mirror onRequestSent one for one.
        pendingCount.decrementAndGet();
        if (session != null && session.response != null && session.response.statusCode > 0 && session.response.body != null) {
            // Response size is estimated as body bytes plus the length of the headers' string
            // form.
            int payloadSize = session.response.body.length + (session.response.headers == null ? 0 : session.response.headers.toString().length());
            long responseTime = session.endTime - session.startTime;
            // Skipped when start and end are equal, to avoid dividing by zero. Otherwise the
            // sample is bytes per millisecond, e.g. 2000 bytes in 40 ms gives 50.
            if (responseTime != 0) {
                throughputWindow.add((int) ((session.requestSize + payloadSize) / responseTime));
            }
        }
    }

    protected int getPendingCount() {
        return pendingCount.get();
    }

    protected int getThroughput() {
        return throughputWindow.average();
    }

    protected int getRtt() {
        return rttWindow.average();
    }

    /**
     * Score is weights[0]·atan(throughput) minus the weighted atan of latency, rtt and pending
     * count. Because atan squashes large values, no single metric dominates. With weights
     * {1,1,1,1}, throughput 50, negative latency (treated as 1), rtt 180 and 2 pending, this gives
     * about 1.551 − 0.785 − 1.565 − 1.107 ≈ −1.906.
     */
    @Override
    public double getPriority() {
        int[] weights = getConfig().getScoreWeights();
        // Without exactly four weights every connection scores 1.0, and the cached score is left
        // unchanged.
        if (weights == null || weights.length != 4) {
            return 1.0;
        }
        // throughput raises the score; latency, rtt and pending requests lower it
        double result = weights[0] * Math.atan(getThroughput())
                - weights[1] * Math.atan(getLatency() >= 0 ? getLatency() : 1.0)
                - weights[2] * Math.atan(getRtt())
                - weights[3] * Math.atan(getPendingCount());
        // Cached for getLastScore, which returns 0.0 until a score has been computed with valid
        // weights.
        score = result;
        return result;
    }

    public double getLastScore() {
        return score;
    }

    /**
     * Receives the isolate request raised by the ack timeout task once the limit is reached.
     */
    public interface ConnectionListener {

        void onIsolate(TunnelConnection connection);

    }
}
