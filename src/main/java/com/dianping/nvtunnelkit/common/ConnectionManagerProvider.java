/*
 * Supplies the ConnectionManager for connections of type C.
 */
package com.dianping.nvtunnelkit.common;

import com.dianping.nvtunnelkit.core.Connection;

public interface ConnectionManagerProvider<C extends Connection> {

    ConnectionManager<C> getConnectionManager();

}
