/*
 * Contract for running one TunnelRequest synchronously and returning its TunnelResponse.
 */
package dianping.com.nvlinker.api;

public interface SyncExecutor {
    public TunnelResponse execSync(TunnelRequest request);
}
