/*
 * SendException whose message equals SendDisconnectedException's, so only the type tells them
 * apart.
 */
package com.dianping.nvtunnelkit.exception;

public class SendNotConnectedException extends SendException{

    public SendNotConnectedException() {
        super("Send Not Connected.");
    }

}
