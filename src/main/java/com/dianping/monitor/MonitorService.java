package com.dianping.monitor;

/**
 * Where the app reports a command's outcome: code, sizes and elapsed time.
 */
public interface MonitorService {
    void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes,
             int elapsedTime, String ip, String extend);
}
