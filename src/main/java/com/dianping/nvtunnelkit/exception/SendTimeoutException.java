/*
 * SendException subclass with a constant message and no extra fields.
 */
package com.dianping.nvtunnelkit.exception;

public class SendTimeoutException extends SendException{

    public SendTimeoutException() {
        super("Send timeout.");
    }
}
