/*
 * SendException subclass carrying only its fixed message, with no cause.
 */
package com.dianping.nvtunnelkit.exception;

public class SendSecureWaitTimeoutException extends SendException {

    public SendSecureWaitTimeoutException() {
        super("Send tunnel wait secure timeout.");
    }
}
