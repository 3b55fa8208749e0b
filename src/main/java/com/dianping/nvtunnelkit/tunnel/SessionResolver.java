/*
 * Looks up the RequestSession for a request id, as ACK handling does.
 */
package com.dianping.nvtunnelkit.tunnel;

public interface SessionResolver {
  RequestSession findSession(String id);
}
