/*
 * Empty interface typing requests made by TunnelRequestBuilder and run by SyncExecutor.
 */
package dianping.com.nvlinker.api;

public interface TunnelRequest {

}
