/*
 * Marker interface with no methods, registered through DebugManager.addListener.
 */
package com.dianping.nvtunnelkit.debug;

public interface DebugListener {
}
