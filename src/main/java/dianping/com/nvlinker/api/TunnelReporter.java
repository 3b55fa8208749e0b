/*
 * Callback contract for reporting one tunnel request's outcome, timing and transferred bytes.
 */
package dianping.com.nvlinker.api;

public interface TunnelReporter {
    void report(String key, boolean success, long sendTime, String url,long useTime, long totalBytes, int tun, String[] wlan);
}
