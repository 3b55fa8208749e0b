/*
 * SendException whose fixed message is identical to SendNotConnectedException's.
 */
package com.dianping.nvtunnelkit.exception;

public class SendDisconnectedException extends SendException{

    public SendDisconnectedException() {
        super("Send Not Connected.");
    }

}
