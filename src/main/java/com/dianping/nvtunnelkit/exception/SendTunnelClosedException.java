/*
 * SendException subclass whose constant message starts in lowercase.
 */
package com.dianping.nvtunnelkit.exception;

public class SendTunnelClosedException extends SendException{

    public SendTunnelClosedException() {
        super("sending tunnel closed.");
    }

}
