/*
 * SendException subclass with a fixed message and no other state.
 */
package com.dianping.nvtunnelkit.exception;

public class SendFullException extends SendException {

    public SendFullException() {
        super("Send full.");
    }
}
