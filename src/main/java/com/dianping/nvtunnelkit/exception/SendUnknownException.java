/*
 * SendException subclass with a fixed message and nothing else.
 */
package com.dianping.nvtunnelkit.exception;

public class SendUnknownException extends SendException{

    public SendUnknownException() {
        super("Send unknown.");
    }

}
