/*
 * SendException subclass carrying a constant message and no cause.
 */
package com.dianping.nvtunnelkit.exception;

public class SendWaitConnectedException extends SendException {

    public SendWaitConnectedException() {
        super("Send Wait Connected.");
    }

}
